/*
 * Hides which serial library is in use. Utils opens the port through the library's own API and
 * passes it to setRealSerialPort before setting RTS and line parameters and taking the streams.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Portul serial vazut independent de biblioteca (purejavacomm sau RXTX).
 */
public interface SerialPortWrapper {

    public void setRealSerialPort(Object o);

    public void setRTS(boolean t);

    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationExceptionWrapper;

    public void enableReceiveTimeout(int t) throws UnsupportedCommOperationExceptionWrapper;

    public InputStream getInputStream() throws IOException;

    public OutputStream getOutputStream() throws IOException;

    public void close();
}
