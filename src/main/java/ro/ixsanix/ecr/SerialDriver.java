package ro.ixsanix.ecr;

import java.io.IOException;
import java.util.Vector;

import ro.prinezo.utils.noarch.Logger;

public abstract class SerialDriver implements SerialDeviceDetector, SerialIOBuilder {
    /**
     * interface spre clasa care foloseste driverul serial
     */
    private SerialDriverInterface driverInterface;
    /**
     * portul serial in lucru
     */
    private SerialPortInstance serialPort;
    /**
     * scriitorul folosit pentru a scrie pe portul serial
     */
    private SerialWriter writer;
    /**
     * cititorul folosit pentru a citi pe portul serial
     */
    private SerialReader reader;
    /**
     * fisierul in care este salvat ultimul port valid, asociat driverului
     */
    private String lastDetectedFile;
    /**
     * indica daca driverul este pornit
     */
    private boolean running = true;
    /**
     * indica daca driverul a fost pornit
     */
    private boolean started = false;
    /**
     * daca se doresc notificari
     */
    protected boolean notifications;

    /**
     * filtrele pentru comportamentul driverului serial
     */
    protected Vector filters = new Vector();

    /**
     * Constructor
     * @param lastDetectedFile - numele fisierului cu ultima valoare a lui detect(), daca este null
     *                         se va folosi un fisier cu numele standard
     */
    public SerialDriver(String lastDetectedFile) {
        this.lastDetectedFile = lastDetectedFile == null ? "_last_detected_serial_driver_" : lastDetectedFile;
        driverInterface = new SerialDriverInterfaceImpl();
    }

    /**
     * Returneaza filtrele utilizate in detectarea aparatului
     * @return
     */
    public Vector getFilters() {
        return filters;
    }

    /**
     * Seteaza filtrele utilizate in detectarea aparatului
     * @param filters
     */
    public void setFilters(Vector filters) {
        this.filters = filters;
    }

    /**
     * Specifica daca se doresc notificari
     * @param notifications - true daca se doresc notificari false altfel
     */
    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    /**
     * @return fisierul cu ultimul port valid, asociat driverului
     */
    public final String getLastDetectedFile() {
        return lastDetectedFile;
    }

    /**
     * Seteaza fisierul cu ultimul port valid, asociat driverului
     * @param lastDetectedFile
     */
    public final void setLastDetectedFile(String lastDetectedFile) {
        this.lastDetectedFile = lastDetectedFile;
    }

    /**
     * Daca driverul nu a fost pornit, porneste driverul intr-un fir de executie separat
     */
    public final void start() {
        if (started || !running) {
            return;
        }
        synchronized (this) {
            if (!isRunning()) return;
            started = true;
            running = true;
            Thread t = new Thread() {
                public final void run() {
                    boolean present = detectPort(true);
                    EcrLogic.getInstance().ecrConnected(present);
                    if (present) {
                        startDriver();
                    }
                }
            };
            String name = getDriverName();
            t.setName(name == null ? "Serial Driver Thread" : name);
            t.start();
        }
    }

    /**
     * Opreste driverul
     */
    public final synchronized void stop() {
        Logger.logVerbose(this, ">>>>>>>>>>>>>> STOPING ECR <<<<<<<<<<<<");
        running = false;
        if (serialPort != null) {
            serialPort.close();
        }
    }

    /**
     * @return true daca driverul ruleaza
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Seteaza interfata spre clasa care foloseste driverul serial
     * @param ecrInterface - interfata spre clasa care foloseste driverul serial
     */
    public final void setDriverInterface(SerialDriverInterface ecrInterface) {
        if (ecrInterface != null) {
            this.driverInterface = ecrInterface;
        }
    }

    /**
     * @return interfata spre clasa care foloseste driverul serial
     */
    public final SerialDriverInterface getDriverInterface() {
        return driverInterface;
    }

    /**
     * Incearca detectarea aparatului
     * @return true daca aparatul a fost detectat false altfel
     */
    public final boolean detect() {
        boolean b = detectPort(false);
        EcrLogic.getInstance().ecrConnected(b);
        return b;
    }

    /**
     * Detecteaza instanta de port serial
     * @param start - true la pornirea driverului, false la redetectare in timpul rularii
     * @return true daca portul a fost gasit false altfel
     */
    private boolean detectPort(boolean start) {
        if (serialPort != null) {
            serialPort.close();
        }
        if (!start) {
            Logger.logVerbose(this, "ECR INTERFACE: ecrRemoved()");
            // notificare eroare
            int r = driverInterface.deviceRemoved(notifications);
            // daca este ignorata eroarea
            if (r != 0) {
                Logger.logVerbose(this, "ECR INTERFACE: user choose IGNORE");
                stop();
                // iese din rutina de detectie
                return false;
            }
            Logger.logVerbose(this, "ECR INTERFACE: user choose RETRY");
        }
        // se incearca detectia cat timp driverul ruleaza
        while (isRunning()) {
            SerialPortInstance detected = null;
            synchronized (this) {
                if (!isRunning()) return false;
                detected = SerialUtils.detect(buildSpeeds(), getLastDetectedFile(), this, this, filters);
                if (detected != null) {
                    serialPort = detected;
                    writer = serialPort.getWriter();
                    reader = serialPort.getReader();
                    return true;
                }
            }
            SerialUtils.sleep(500);
            if (!isRunning()) {
                return false;
            }

            if (detected == null) {
                // notificare eroare
                Logger.logVerbose(this, "ECR INTERFACE: ecrRemoved()");
                int r;
                if (start) {
                    r = driverInterface.deviceNotPresent(notifications);
                } else {
                    r = driverInterface.deviceRemoved(notifications);
                }
                // daca este ignorata eroarea
                if (r != 0) {
                    Logger.logVerbose(this, "ECR INTERFACE: user choose IGNORE");
                    stop();
                    // iese din rutina de detectie
                    return false;
                } else if (r == 0) {
                    Logger.logVerbose(this, "ECR INTERFACE: user choose RETRY");
                    continue;
                }
            }
        } // end while (running)
        return false;
    }

    /**
     * Scrie octetii pe portul serial, impacheteaza in interior eventualele erori de Scriere
     * @param data
     * @throws EcrClosedException
     */
    protected void write(byte[] data) throws EcrClosedException {
        boolean b;
        b = writer.writetoport(data);
        if (!b) {
            if (!detect()) {
                throw new EcrClosedException();
            }
            write(data);
        }
    }

    /**
     * Citeste n octeti din portul serial, impacheteaza in interior eventualele erori de citire
     * @param octeti
     * @return
     * @throws EcrClosedException - daca masina este inchisa
     */
    protected final Object read(int octeti) throws EcrClosedException {
        Object o = null;
        try {
            o = reader.read(octeti);
        } catch (IOException e) {
            boolean b;
            if (!(b = detect())) {
                throw new EcrClosedException();
            }
            o = read(octeti);
        }
        return o;
    }

    /**
     * Goleste cititorul portului serial
     */
    protected final void clearReader() {
        reader.clearReader();
    }

    /**
     * @return numele firului de executie in care ruleaza driver-ul
     * daca returneaza null, firul va avea numele standard Serial Driver Thread
     */
    public String getDriverName() {
        return "Serial Driver Thread";
    }

    /**
     * Porneste propriu zis driver-ul
     */
    protected abstract void startDriver();

    /**
     * @return vitezele suportate de imprimanta in ordinea preferintelor
     * vezi SerialIOBuilder
     */
    protected abstract Integer[] buildSpeeds();
}
