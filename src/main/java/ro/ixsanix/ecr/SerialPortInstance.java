package ro.ixsanix.ecr;

import purejavacomm.SerialPort;

/**
 * Portul serial pe care a fost detectat aparatul, cu cititorul si scriitorul lui.
 */
public class SerialPortInstance {
    private SerialPort port;
    private SerialReader reader;
    private SerialWriter writer;

    public SerialPortInstance(SerialPort port, SerialReader reader, SerialWriter writer) {
        this.port = port;
        this.reader = reader;
        this.writer = writer;
    }

    public SerialReader getReader() {
        return reader;
    }

    public SerialWriter getWriter() {
        return writer;
    }

    public void close() {
        port.close();
    }
}
