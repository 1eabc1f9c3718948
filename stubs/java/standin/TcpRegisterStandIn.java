package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a fiscal cash register reached over TCP (ecrPort=tcp=127.0.0.1=PORT): listens on
 * this machine only, serves each connection in its own thread and writes what the register prints
 * or refuses to the journal (and to standard output).
 */
public abstract class TcpRegisterStandIn implements Runnable {
    private final ServerSocket server;
    public final List<String> journal = Collections.synchronizedList(new ArrayList<String>());

    protected TcpRegisterStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves in a background thread; run() serves in the caller's. */
    public TcpRegisterStandIn start() {
        Thread t = new Thread(this, getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void run() {
        System.out.println(getClass().getSimpleName() + " listening on 127.0.0.1:" + getPort());
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread() {
                    public void run() {
                        try {
                            serve(s.getInputStream(), s.getOutputStream());
                        } catch (IOException e) {
                            // the driver closed the connection
                        } finally {
                            try {
                                s.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                };
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }

    /** Reads request frames from one connection and answers each, until it closes. */
    protected abstract void serve(InputStream in, OutputStream out) throws IOException;

    protected void print(String line) {
        journal.add(line);
        System.out.println(getClass().getSimpleName() + ": " + line);
    }

    protected static String amount(long cents) {
        return String.format("%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }
}
