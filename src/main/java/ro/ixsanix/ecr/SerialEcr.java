package ro.ixsanix.ecr;

import java.io.File;

import ro.ixsanix.utils.tricky.NonPrintedBonInterface;
import ro.prinezo.utils.noarch.Logger;

/**
 * Driver serial cu coada de bonuri pastrata pe disc: dupa detectie firul driverului trimite
 * bonurile in ordinea sosirii, fiecare prin newReceipt, si scoate un bon din coada doar dupa ce a
 * fost trimis.
 */
public abstract class SerialEcr extends SerialDriver {
    /**
     * jurnalul driverului
     */
    protected EcrLogger logger = new EcrLogger();
    /**
     * bonurile de tiparit
     */
    private EcrPersistentList bons;

    /**
     * @param directory - directorul driverului, terminat cu separator: aici stau coada bonurilor
     *                  si ultimul port valid
     */
    public SerialEcr(String directory) {
        super(directory + "last_detected");
        new File(directory).mkdirs();
        bons = new EcrPersistentList(directory + "bons");
    }

    protected void startDriver() {
        while (isRunning()) {
            if (bons.size() == 0) {
                SerialUtils.sleep(100);
                continue;
            }
            EcrReceipt receipt = bons.next();
            try {
                newReceipt(receipt);
                bons.selled(receipt);
            } catch (EcrClosedException e) {
                // driverul s-a oprit: bonul ramane in coada pentru urmatoarea pornire
                Logger.logException(this, e);
            }
        }
    }

    public void addEcrReceipt(EcrReceipt receipt) {
        bons.addReceipt(receipt);
    }

    public int getNoOfBonsToPrint() {
        return bons.size();
    }

    /**
     * Scoate din coada bonurile cu comanda pe care inter le accepta.
     */
    public void deleteNonPrintedBons(NonPrintedBonInterface inter) {
        bons.deleteNonPrintedBons(inter);
    }

    protected void log(String s) {
        logger.log(s);
    }

    /**
     * Trimite un bon casei.
     * @throws EcrClosedException - daca casa nu mai raspunde si driverul s-a oprit
     */
    protected abstract void newReceipt(EcrReceipt receipt) throws EcrClosedException;
}
