package ro.ixsanix.ecr;

import java.io.IOException;

import ro.prinezo.utils.noarch.Logger;

/**
 * Citeste mesajele aparatului de pe portul serial.
 */
public abstract class SerialReader {
    private EcrLogger logger;

    /**
     * Jurnalul driverului; pana la setare citirile merg in logul programului.
     */
    public void setLogger(EcrLogger logger) {
        this.logger = logger;
    }

    protected void log(String s) {
        if (logger != null) {
            logger.log(s);
        } else {
            Logger.logVerbose(this, s);
        }
    }

    /**
     * @param timeout - milisecunde de asteptare
     * @return urmatorul mesaj, sau null daca nu a sosit niciunul in timeout
     * @throws IOException - daca portul nu mai poate fi citit
     */
    public abstract Object read(int timeout) throws IOException;

    /**
     * Arunca mesajele primite si necitite.
     */
    public abstract void clearReader();
}
