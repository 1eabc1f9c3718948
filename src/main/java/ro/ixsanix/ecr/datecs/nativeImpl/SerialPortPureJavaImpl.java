/*
 * Adapts a purejavacomm SerialPort to the SerialPortWrapper interface, so callers can drive a port
 * without that library's types. Each method forwards to the port given to setRealSerialPort, which
 * must be called first because port starts null. The library's UnsupportedCommOperationException
 * is rethrown as UnsupportedCommOperationExceptionWrapper with the original attached.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

public class SerialPortPureJavaImpl implements SerialPortWrapper {

    private SerialPort port;

    public SerialPortPureJavaImpl() {
    }

    public void enableReceiveTimeout(int t) throws UnsupportedCommOperationExceptionWrapper {
        try {
            // Logs timeouts, flow control, line settings and modem signals to standard output
            // before and after the change.
            logPortState("Enable receive timeout BEFORE ");
            this.port.enableReceiveTimeout(t);
            logPortState("Enable receive timeout AFTER ");
        } catch (UnsupportedCommOperationException e) {
            UnsupportedCommOperationExceptionWrapper uccew = new UnsupportedCommOperationExceptionWrapper();
            uccew.setPureJavaUnsupportedException(e);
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
            uccew.setPureJavaUnsupportedException(e);
            throw uccew;
        }
    }

    public InputStream getInputStream() throws IOException {
        // Each call wraps a new BufferedInputStream, so bytes read ahead into one wrapper are not
        // visible through another; callers should keep the first stream.
        return new BufferedInputStream(this.port.getInputStream());
    }

    public OutputStream getOutputStream() throws IOException {
        return this.port.getOutputStream();
    }

    public void setRealSerialPort(Object o) {
        // The argument must be a purejavacomm SerialPort, otherwise the cast throws
        // ClassCastException.
        this.port = (SerialPort) o;
    }

    public int getFlowControl() {
        return this.port.getFlowControlMode();
    }

    private void logPortState(String header) {
        System.out.println(header
            + " RecvTimeout " + port.getReceiveTimeout()
            + " FLOW " + port.getFlowControlMode()
            + " baudrate " + port.getBaudRate()
            + " databits " + port.getDataBits()
            + " parity " + port.getParity()
            + " RTS " + port.isRTS()
            + " CTS " + port.isCTS()
            + " CD " + port.isCD()
            + " DSR " + port.isDSR()
            + " DTR " + port.isDTR()
            + " RI " + port.isRI()
        );
    }

}
