/*
 * Bundles one opened serial connection: its streams, port handle and settings, plus a Writer and a
 * Reader built over those streams at construction. close releases the streams and the port
 * together and drops their references.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.InputStream;
import java.io.OutputStream;

public class EcrPortInstanse {
    
    private InputStream in;
    private OutputStream out;
    private PortSettingsPureJava settings; 
    private SerialPortWrapper serialPort;
    
    private Writer writer;
    private Reader reader;

    public EcrPortInstanse(InputStream in, OutputStream out, SerialPortWrapper serialPort, PortSettingsPureJava settings) {
        this.in = in;
        this.out = out;
        this.serialPort = serialPort;
        this.settings = settings;
        this.writer = new Writer(out);
        this.reader = new ReaderImpl(in, this.serialPort);
    }

    public Writer getWriter() {
        return writer;
    }

    public Reader getReader() {
        return reader;
    }

    /**
     * getPort and getSpeed read settings, which close leaves in place, so they still answer after
     * close.
     */
    public String getPort() {
        return settings.getName();
    }
    
    public int getSpeed() {
        return settings.getSpeed();
    }
    
    public void setLogger(EcrLogger logger) {
        if (writer != null) {
            writer.setEcrLogger(logger);
        }
        if (reader != null) {
            reader.setEcrLogger(logger);
        }
    }
    
    /**
     * close does not reset the Writer and Reader, so the objects returned earlier stay reachable.
     */
    public synchronized void close() {
        Utils.closeAll(in, out, serialPort);
        in = null;
        out = null;
        serialPort = null;
    }

}
