/*
 * Base driver for one cash register. It owns the serial port, the persistent queue of receipts
 * waiting to print, and the list of printed-receipt feedback; subclasses supply the print loop
 * through startSelling. start launches one background thread that first finds a port with detect
 * and then runs startSelling. process parses receipt text into Product items, queues them as a
 * Bon, and returns the computed total. Subclasses talk to the device through write and read. On a
 * lost connection these call detect(false), which asks the user and reconnects, and throw
 * CasaClosedException when the user gives up.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import ro.ixsanix.ecr.EcrFeedbackInterface;
import ro.ixsanix.ecr.EcrInterface;
import ro.ixsanix.ecr.EcrInterfaceImpl;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.ixsanix.utils.tricky.NonPrintedBonInterface;
import ro.prinezo.utils.noarch.Logger;

public abstract class EcrImpl extends LangRoAll implements Ecr {

    protected EcrInterface ecrInterface;
    protected EcrLicenseInstance licenseInstance;
    private EcrPortInstanse portInstanse;
    private Writer writer;
    private Reader reader;
    protected EcrLogger logger;
    protected Wrapper wrapper;
    protected PersistentList productsList; // lista de produse care vor fi printate
    protected PersistentList feedbackList; // lista de bonuri care au fost printate
    /**
     * Nothing sets this back to true before start's own check, so once stop has run the driver
     * cannot be started again.
     */
    private boolean running = true;
    /**
     * Set once by start and never cleared, so a second start call does nothing.
     */
    private boolean started = false;
    private Vector filters; // lista de filtre pentru detectia portului
    protected int id = 0;
    protected Vector<EcrFeedbackInterface> feedbackListeners;
    protected boolean rts;
    protected PortSettingsPureJava.SerialLibrary type;

    public EcrImpl(Vector licenses, int id, Vector<EcrFeedbackInterface> feedbackListeners, boolean rts,
            PortSettingsPureJava.SerialLibrary type) {
        this.id = id;
        this.feedbackListeners = feedbackListeners;
        this.rts = rts;
        this.type = type;
        logger = new EcrLogger(id);
        wrapper = new Wrapper();
        ecrInterface = new EcrInterfaceImpl(id);
        productsList = new PersistentList(id);
        // Id 0 uses the bare name; other ids get their number appended, e.g. id 2 gives
        // _ecr_persistent_feedback_list_2. The Object cast lets the conditional mix a String and
        // an Integer.
        feedbackList = new PersistentList("_ecr_persistent_feedback_list_" + (id == 0 ? "" : (Object) Integer.valueOf(id)));
        licenseInstance = new EcrLicenseInstance(licenses);
    }

    public void addListener(EcrFeedbackInterface ecrFeedbackInterface) {
        feedbackListeners.add(ecrFeedbackInterface);
    }

    /**
     * Listeners are called on the caller's thread in registration order, and bon must not be null.
     * An exception from one listener skips the listeners after it.
     */
    public void notifyListeners(MP55Impl.CASA_EXPLAIN_MESSAGES casaExplain, Bon bon, int nrBon, int nrZ, boolean casaLive) {
        for (EcrFeedbackInterface ecrFeedbackInterface : feedbackListeners) {
            ecrFeedbackInterface.bonFinished(bon.getIdOrder(), nrBon, nrZ, id, casaExplain, bon.getOrderIdentifier(), casaLive);
        }
    }

    public Vector<EcrFeedbackInterface> getListeners() {
        return feedbackListeners;
    }

    /**
     * Activeaza sau dezactiveaza notificarile de eroare ale interfetei casei
     * de marcat.
     */
    public void setErrorNotifications(boolean status) {
        ecrInterface.setErrorNotifications(status);
    }

    @Override
    public final void start() {
        // The unlocked test is a fast path. isRunning is checked again under the lock because stop
        // may have run in between.
        if (!started && running) {
            synchronized (this) {
                if (!isRunning()) {
                    return;
                }
                started = true;
                running = true;
                Thread thread = new Thread() {

                    @Override
                    public final void run() {
                        // Blocks this thread until a port is found or the user chooses ignore;
                        // only then does the print loop start.
                        detect(true);
                        if (isRunning()) {
                            startSelling();
                        }
                    }
                };
                thread.setName("Ecr Printing Thread");
                thread.start();
            }
        }
    }

    @Override
    public final synchronized void stop() {
        Logger.logVerbose(this, ">>>>>>>>>>>>>> STOPING ECR <<<<<<<<<<<<");
        running = false;
        if (portInstanse != null) {
            portInstanse.close();
        }
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void setEcrInterface(EcrInterface ecrInterface) {
        if (ecrInterface != null) {
            this.ecrInterface = ecrInterface;
        }
    }

    protected abstract void startSelling();

    /**
     * With firstTime false, the user is asked through ecrRemoved before any search, and a non-zero
     * choice stops the driver. Each round tries all candidate ports under the lock, so stop cannot
     * interleave with assigning the port, writer and reader. After a failed round it waits 500 ms
     * and asks again: ecrNotPresent on first detection, ecrRemoved afterwards. Returns true only
     * when a port was attached.
     */
    protected final boolean detect(boolean firstTime) {
        if (portInstanse != null) {
            portInstanse.close();
        }
        if (!firstTime) {
            Logger.logInfo(this, "ECR INTERFACE: ecrRemoved()");
            int choice = ecrInterface.ecrRemoved();
            if (choice != 0) {
                Logger.logInfo(this, "ECR INTERFACE: user choose IGNORE");
                stop();
                return false;
            } else {
                Logger.logInfo(this, "ECR INTERFACE: user choose RETRY");
            }
        }
        while (isRunning()) {
            EcrPortInstanse inst;
            synchronized (this) {
                if (!isRunning()) {
                    return false;
                }
                inst = EcrPortManager.detect(id, filters, rts, type);
                if (inst != null) {
                    this.portInstanse = inst;
                    writer = portInstanse.getWriter();
                    reader = portInstanse.getReader();
                    portInstanse.setLogger(logger);
                    try {
                        // A failing ecrConnected callback is only logged, so the detection still
                        // counts as successful.
                        ecrInterface.ecrConnected();
                    } catch (Exception e) {
                        Logger.logException(this, e);
                    }
                    return true; // am reusit sa ma detectez
                }
            }
            Utils.sleep(500); // asteptam jumatate de secunda inainte de a relua procesul de detectie
            if (!isRunning()) {
                return false;
            }
            if (inst == null) { // nu am reusit sa ma detectez
                // anuntam utilizatorul = returneaza raspunsul utilizatorului
                Logger.logInfo(this, "ECR INTERFACE: ecrRemoved()");
                int choice = firstTime ? ecrInterface.ecrNotPresent() : ecrInterface.ecrRemoved();
                if (choice != 0) {
                    Logger.logInfo(this, "ECR INTERFACE: user choose IGNORE");
                    stop();
                    return false;
                } else if (choice == 0) {
                    Logger.logInfo(this, "ECR INTERFACE: user choose RETRY");
                }
            }
        }
        return false;
    }

    @Override
    public final double process(String xml, int idOrder, String orderIdentifier) {
        
        logger.logDebugVerbose(this, "requesting sell:\n" + xml);
        double totalProduse = 0;
        
        Vector vector;
        // Text rejected by BonValidator returns 0 and queues nothing.
        if (!BonValidator.correctBon((vector = Utils.getLines(xml)))) {
            return 0;
        }

        LinkedList listProduse = new LinkedList();
        for (Iterator it = vector.iterator(); it.hasNext();) {
            String data = (String) it.next();
            
            Product product;
            // Lines that Wrapper cannot turn into a Product are skipped. Percent items apply to
            // the total accumulated so far, in line order. Example: a product at 10 x 2 gives 20,
            // ADAOS 10% makes it 22, DISCOUNT 50% makes it 11, and a later product adds its full
            // amount.
            if ((product = Wrapper.getMessageFromString(data, 0, 0, 0, null)) != null) {
                if (product.getItemType().equals(MessageTypes.PRODUCT)) {
                    totalProduse += product.getItemPrice() * product.getItemQuantity();
                } else if (product.getItemType().equals(MessageTypes.ADAOS)) {
                    totalProduse += (totalProduse * (product.getPercent() / 100.0));
                } else if (product.getItemType().equals(MessageTypes.DISCOUNT)) {
                    totalProduse -= (totalProduse * (product.getPercent() / 100.0));
                } else if (product.getItemType().equals(MessageTypes.SERTAR)) {
                    // nu fac nimic, deoarece urmatorul produs va fi cel sertarului
                }
                listProduse.add(product);
            } // daca n-a fost generat, este ignorat
        }
        
        // A receipt is queued only if at least one line parsed, and it keeps the raw text as its
        // source.
        if (listProduse.size() > 0) {
            Bon newBon = new Bon(listProduse, idOrder, orderIdentifier);
            newBon.setSource(xml);
            productsList.addBon(newBon);
        }

        return totalProduse;
    }

    /**
     * The answer has the form identifier|Z|bon|explanation, or e.g. A1|NOT_FOUND when no printed
     * receipt has that identifier.
     */
    public String getFeedback(String orderIdentifier) {
        Bon bon;
        if ((bon = feedbackList.getByIdentifier(orderIdentifier)) == null) {
            return orderIdentifier + "|NOT_FOUND";
        }
        return orderIdentifier + "|" + bon.getCasaZ() + "|" + bon.getCasaBon() + "|" + bon.getCasaExplain().toString();
    }

    public void clearFeedbackFile() {
        feedbackList.clear();
    }

    /**
     * Returns true if the license of this ECR is being checked.
     */
    @Override
    public boolean isCheckingLicense() {
        return this.licenseInstance.isCheckingLicense();
    }

    /**
     * A false return from writetoport is treated as a lost device. If the user retries and a port
     * is found, the method returns without resending message, so the caller has to send it again.
     */
    protected final void write(byte[] message) throws CasaClosedException {
        // test daca casa e deconectata cand vreau sa scriu ceva pe ea
        if (!writer.writetoport(message)) {
            // casa e deconectata; posibil sa se fi deconectat in timpul printarii, sa nu mai primesc raspuns de la casa
            boolean redetect = detect(false);
            if (!redetect) {
                throw new CasaClosedException();
            }
        }
    }

    /**
     * Any exception from the reader triggers redetection. After a successful reconnect, null is
     * returned, so callers must handle a null message.
     */
    protected final ArrivedMessage read(int timeout) throws CasaClosedException {
        ArrivedMessage response = null;
        try {
            response = reader.read(timeout);
        } catch (Exception e) {
            // Casa e deconectata
            boolean redetect = detect(false);
            if (!redetect) {
                throw new CasaClosedException();
            }
        }
        return response;
    }

    /**
     * Does nothing before the first detection, while reader is still null.
     */
    protected final void clearReader() {
        if (reader != null) {
            if (reader.queueSize() > 0) {
                reader.clear();
            }
        }
    }

    /**
     * Counts receipts queued but not yet printed.
     */
    public int getNoOfBonsToPrint() {
        return productsList.size();
    }

    public void deleteByIdentifier(String identifier) {
        productsList.removeByIdentifier(identifier);
    }

    public void deleteNonPrintedBons(NonPrintedBonInterface nonPrintedBons) {
        productsList.deleteNonPrintedBons(nonPrintedBons);
    }

    public Vector getFilters() {
        return filters;
    }

    public void setFilters(Vector filters) {
        this.filters = filters;
    }
}
