package ro.ixsanix.ecr;

import ro.prinezo.utils.noarch.Logger;

/**
 * Jurnalul unui driver serial: implicit mesajele merg in logul programului; driverele pot pastra
 * propriul jurnal (vezi optimus.nativeImpl.Logger).
 */
public class EcrLogger {

    public void log(String message) {
        Logger.logVerbose(this, message);
    }
}
