package ro.ixsanix.ecr;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import purejavacomm.SerialPort;

/**
 * Cititor fara fir propriu: read() citeste portul in firul apelantului pana cand dataArrived a
 * format un mesaj sau expira timpul.
 */
public abstract class SerialReaderImplSingleThread extends SerialReader {
    private InputStream in;
    private byte[] buffer = new byte[1024];
    private Vector messages = new Vector();

    public SerialReaderImplSingleThread(InputStream in, SerialPort serialPort) {
        this.in = in;
    }

    /**
     * Interpreteaza octetii bytes[from..to) sositi; mesajele complete se dau la addMessage.
     */
    protected abstract void dataArrived(byte[] bytes, int from, int to);

    protected void addMessage(Object message) {
        messages.add(message);
    }

    public Object read(int timeout) throws IOException {
        long end = System.currentTimeMillis() + timeout;
        while (messages.isEmpty()) {
            int n = in.available();
            if (n > 0) {
                n = in.read(buffer, 0, Math.min(n, buffer.length));
                log("<< " + BinaryUtils.toHexString(buffer, 0, n));
                dataArrived(buffer, 0, n);
            } else if (System.currentTimeMillis() >= end) {
                return null;
            } else {
                SerialUtils.sleep(10);
            }
        }
        return messages.remove(0);
    }

    /**
     * Arunca si octetii sositi si necititi inca.
     */
    public void clearReader() {
        messages.clear();
        try {
            in.skip(in.available());
        } catch (IOException e) {
            // portul se va redetecta la urmatoarea citire
        }
    }
}
