/*
 * Adapts an RXTX gnu.io SerialPort to SerialPortWrapper, forwarding each call to the port given to
 * setRealSerialPort, which must be called first since port starts null. Unlike the purejavacomm
 * adapter it returns the port's input stream unwrapped and logs nothing.
 * UnsupportedCommOperationException is rethrown as UnsupportedCommOperationExceptionWrapper with
 * the RXTX cause attached.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortRxtxImpl implements SerialPortWrapper {

    private SerialPort port;

    public int getFlowControl() {
        return this.port.getFlowControlMode();
    }

    public void enableReceiveTimeout(int t) throws UnsupportedCommOperationExceptionWrapper {
        try {
            this.port.enableReceiveTimeout(t);
        } catch (UnsupportedCommOperationException e) {
            UnsupportedCommOperationExceptionWrapper uccew = new UnsupportedCommOperationExceptionWrapper();
            uccew.setRxtxUnsupportedException(e);
            throw uccew;
        }
    }

    public void close() {
        this.port.close();
    }

    public void setRTS(boolean t) {
        this.port.setRTS(t);
    }

    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationExceptionWrapper {
        try {
            this.port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
        } catch (UnsupportedCommOperationException e) {
            UnsupportedCommOperationExceptionWrapper uccew = new UnsupportedCommOperationExceptionWrapper();
            uccew.setRxtxUnsupportedException(e);
            throw uccew;
        }
    }

    public InputStream getInputStream() throws IOException {
        return this.port.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return this.port.getOutputStream();
    }

    public void setRealSerialPort(Object o) {
        // Requires a gnu.io SerialPort; any other object makes the cast throw ClassCastException.
        this.port = (SerialPort) o;
    }
}
