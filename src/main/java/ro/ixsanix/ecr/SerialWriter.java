package ro.ixsanix.ecr;

import java.io.IOException;
import java.io.OutputStream;

import ro.prinezo.utils.noarch.Logger;

/**
 * Scrie pe portul serial si noteaza in jurnal fiecare scriere.
 */
public class SerialWriter {
    private OutputStream stream;
    private EcrLogger logger;

    public SerialWriter(OutputStream stream) {
        this.stream = stream;
    }

    /**
     * Jurnalul driverului; pana la setare scrierile merg in logul programului.
     */
    public void setLogger(EcrLogger logger) {
        this.logger = logger;
    }

    /**
     * @return false daca scrierea pe port a esuat
     */
    public boolean writetoport(byte[] data) {
        try {
            stream.write(data);
            stream.flush();
            log(">> " + BinaryUtils.toHexString(data));
            return true;
        } catch (IOException e) {
            Logger.logException(this, e);
            return false;
        }
    }

    public void log(String s) {
        if (logger != null) {
            logger.log(s);
        } else {
            Logger.logVerbose(this, s);
        }
    }
}
