/*
 * Finds the register's port by trying each candidate parameter set from Utils.getEcrPortParams in
 * order, returning the first one that Utils.detect opens, or null if none answers. One static lock
 * serializes detection across all callers in the JVM, even for different register ids.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.util.Vector;

import ro.prinezo.utils.noarch.Logger;

public class EcrPortManager {
    
    private static final Object lock = new Object();

    public static EcrPortInstanse detect(int id, Vector<String> filters, boolean rts, PortSettingsPureJava.SerialLibrary type) {
        synchronized (lock) {
            Vector ecrPortParams = Utils.getEcrPortParams(id, filters, rts, type);
            System.out.println("port params : " + ecrPortParams + " id : " + id + " filters : " + filters);
            for (int i = 0; i < ecrPortParams.size(); ++i) {
                EcrPortParams portParams = (EcrPortParams) ecrPortParams.get(i);
                Logger.logVerbose(EcrPortManager.class.getName(), "trying to detect on: " + portParams);
                EcrPortInstanse portInstanse;
                if ((portInstanse = Utils.detect(portParams, id)) != null) {
                    return portInstanse;
                }
            }
            return null;
        }
    }

}
