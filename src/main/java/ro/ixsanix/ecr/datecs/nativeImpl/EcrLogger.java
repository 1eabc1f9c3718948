/*
 * Collects log lines for one cash register in memory and writes them to a file through
 * Utils.saveLog when asked. Each log call formats a timestamp, the source and the text, appends
 * the line to a shared StringBuilder and echoes it to the console. Every logging method
 * synchronizes on the logger, so lines from several threads do not interleave. saveLogs empties
 * the buffer, and any lines still in it when the JVM exits go to the static Logger.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.util.Date;

import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.Logger;

public class EcrLogger {
    
    public static final int DEBUGVERBOSE = 6;
    public static final int DEBUG = 5;
    public static final int VERBOSE = 4;
    public static final int INFO = 3;
    public static final int WARNING = 2;
    public static final int ERROR = 1;
    public static final int NONE = 0;
    
    /**
     * A message is kept only when its level is at most this value. At DEBUGVERBOSE (6), all six
     * helper levels pass.
     */
    private int level = DEBUGVERBOSE;
    
    private boolean printToConsole = true;

    private StringBuilder buffer = new StringBuilder();

    /**
     * These receipt and Z numbers are used only to name the file that saveLogs writes.
     */
    private int nrBon = 0;
    private int nrZ = 0;

    private int ecrId;
    
    public EcrLogger(int ecrId) {
        this.ecrId = ecrId;
        // The hook runs at JVM exit and sends any lines not yet taken by saveLogs to the static
        // Logger.
        java.lang.Runtime.getRuntime().addShutdownHook(new Thread() {

            @Override
            public final void run() {
                if (buffer.length() > 0) {
                    Logger.logError(this, buffer.toString());
                }
            }
        });
    }

    public void setNrBon(int nrBon) {
        this.nrBon = nrBon;
    }

    public void setNrZ(int nrZ) {
        this.nrZ = nrZ;
    }
    
    public void saveLogs(Date date) {
        String logs;
        // The buffer is copied and cleared under the lock, and the file is written after the lock
        // is released, so logging threads do not wait on disk I/O. Lines logged in between go to
        // the next save.
        synchronized (this) {
            logs = buffer.toString();
            buffer.delete(0, buffer.length());
        }
        Utils.saveLog(logs, nrZ, nrBon, date, ecrId);
    }
    
    public synchronized void logException(Object sursa, Exception exception) {
        logException(sursa.getClass().getName(), exception);
    }
    
    /**
     * Exceptions skip the level check and record only getMessage(), which becomes the text "null"
     * when the message is null. The console copy gets an extra blank line.
     */
    public synchronized void logException(String sursa, Exception exception) {
        String message = Formatters.DATE_TIME_AND_SECONDS_FORMAT.format(new Date()) + 
                " : " + sursa + " : " + exception.getMessage();
        buffer.append(message);
        buffer.append("\n");
        if (printToConsole) {
            System.out.println(message + "\n");
        }
    }
    
    public synchronized void log(String sursa, String mesaj, int level) {
        if (level <= this.level) {
            String message = Formatters.DATE_TIME_AND_SECONDS_FORMAT.format(new Date()) + 
                    " : " + sursa + " : " + mesaj;
            buffer.append(message).append('\n');
            if (printToConsole) {
                System.out.println(message);
            }
        }
    }
    
    public synchronized void logInfo(String sursa, String mesaj) {
        log(sursa, mesaj, INFO);
    }
    
    public synchronized void logInfo(Object sursa, String mesaj) {
        log(sursa.getClass().getName(), mesaj, INFO);
    }
    
    public synchronized void logDebugVerbose(String sursa, String mesaj) {
        log(sursa, mesaj, DEBUGVERBOSE);
    }
    
    public synchronized void logDebugVerbose(Object sursa, String mesaj) {
        log(sursa.getClass().getName(), mesaj, DEBUGVERBOSE);
    }
    
    public synchronized void logDebug(String sursa, String mesaj) {
        log(sursa, mesaj, DEBUG);
    }
    
    public synchronized void logDebug(Object sursa, String mesaj) {
        log(sursa.getClass().getName(), mesaj, DEBUG);
    }
    
    public synchronized void logVerbose(String sursa, String mesaj) {
        log(sursa, mesaj, VERBOSE);
    }
    
    public synchronized void logVerbose(Object sursa, String mesaj) {
        log(sursa.getClass().getName(), mesaj, VERBOSE);
    }
    
    public synchronized void logWarning(String sursa, String mesaj) {
        log(sursa, mesaj, WARNING);
    }
    
    public synchronized void logWarning(Object sursa, String mesaj) {
        log(sursa.getClass().getName(), mesaj, WARNING);
    }
    
    /**
     * The stack trace goes to standard error only and never into the buffer, so saved log files
     * hold just the one-line message.
     */
    public synchronized void logError(String sursa, String mesaj, Throwable exception) {
        log(sursa, mesaj, ERROR);
        if (exception != null) {
            exception.printStackTrace();
        }
    }
    
    public synchronized void logError(Object sursa, String mesaj) {
        logError(sursa.getClass().getName(), mesaj, null);
    }
    
    public synchronized void logError(Object sursa, Throwable t) {
        logError(sursa.getClass().getName(), t.getMessage(), t);
    }
    
    public synchronized void logError(Object sursa, String mesaj, Throwable t) {
        logError(sursa.getClass().getName(), mesaj, t);
    }

}
