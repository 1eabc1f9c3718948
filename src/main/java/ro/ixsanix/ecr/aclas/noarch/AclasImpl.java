/*
 * Drives an Aclas cash register from a background thread: each pass of run connects over TCP or
 * serial, sends up to three hardware checks and, once one succeeds, lets processQueue print queued
 * receipts (Bon) one message at a time. Every request goes through writeAndRead, which numbers it
 * with nextPacketNo and leaves it as the only entry in pendingMessages; readResponse then matches
 * the reply frame's sequence byte back to it and builds the typed response. A receipt stays in the
 * persistent outQueue until it prints and the register closes it, or until it fails three times.
 * Subclasses supply the connection behind inS and outS, the persistence, the logging and the UI
 * dialogs.
 */
package ro.ixsanix.ecr.aclas.noarch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import ro.ixsanix.ecr.aclas.noarch.messages.AClasMessageResponse;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessage;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageAllVoid;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageCheckHardware;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageCheckSoftware;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageClerkLogin;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageOpenDrawer;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessagePayment;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageResponseCheckHardware;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageResponseCheckSoftware;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageResponseTotalDue;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageTotalDue;
import ro.ixsanix.utils.TextUtils;
import ro.ixsanix.utils.Utils;
import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.Logger;

public abstract class AclasImpl extends Thread {
    private int packetNo = 0;
    /**
     * readResponse looks replies up here by their sequence byte; writeAndRead replaces whatever
     * callers put here, so the map holds one entry during a read.
     */
    private Hashtable<Integer, AclasMessage> pendingMessages = new Hashtable();
    public static final String driverName = "aclas";
    protected boolean mustRun = true;
    protected AclasPersistentList outQueue;
    protected String portName;
    protected InputStream inS;
    protected OutputStream outS;
    /**
     * Set true only when a hardware check gets a non-error reply; processQueue keeps printing only
     * while it stays true.
     */
    private boolean connected;

    protected AclasImpl(final String portName) {
        this.portName = portName;
        // getPersistentList runs while this constructor runs, before any subclass field
        // initializer, so it must not depend on subclass instance fields.
        this.outQueue = getPersistentList();
    }

    public boolean isConnected() {
        return connected;
    }

    protected void setConnected(final boolean connected) {
        this.connected = connected;
    }

    protected abstract AclasPersistentList getPersistentList();

    public void addBon(final Bon receipt) {
        // The persistent list saves the Bon as soon as it is added.
        outQueue.addBon(receipt);
    }

    /**
     * Clearing connected also makes processQueue leave its loop; a false mustRun then ends run
     * after the current pass.
     */
    public void setMustRun(final boolean mustRun) {
        this.mustRun = mustRun;
        connected = false;
    }

    /**
     * Cycles through 1 to 99 so the number fits the reply's single sequence byte: after 99 it
     * returns 1, and 0 is never returned.
     */
    private int nextPacketNo() {
        packetNo++;
        if (packetNo > 99) {
            packetNo = 1;
        }
        return packetNo;
    }

    protected abstract boolean connectSerial() throws IOException;

    protected abstract boolean connectTCP();

    protected abstract void closeSerialPort();

    protected abstract void closeSocket();

    protected abstract void logException(Exception e);

    protected abstract void logError(AclasImpl source, Object message);

    /**
     * Inform UI about ECR Connected or disconnected
     *
     * @param ecrConnected
     */
    protected abstract void ecrConnected(boolean ecrConnected);

    protected abstract void errorDialog(String line1, String line2);

    public void run() {

        // Without a port name the thread shows a dialog and ends; it does not retry.
        if (!AclasUtils.correctString(portName)) {
            errorDialog("aclas: port nedefinit. Corectati si reporniti !!", "Nu pot continua!");
            return;
        }
        AClasMessageResponse response;
        AclasMessage msg;
        while (mustRun) {
            try {

                try {
                    // With the 4500 ms pause at the end, a pass that connects lasts about five
                    // seconds plus the printing time.
                    sleep(500);
                } catch (final InterruptedException e) {
                }

                // A port name starting with "tcp" selects the socket, anything else the serial
                // port; a failed connect skips to the next pass, and the finally block still
                // closes both.
                if (portName.startsWith("tcp")) {
                    if (!connectTCP()) {
                        continue;
                    }
                } else {
                    if (!connectSerial()) {
                        continue;
                    }
                }

                // Reset before probing so a true value left from an earlier pass cannot skip the
                // check; the loop stops at the first non-error reply or when mustRun turns false.
                connected = false;
                for (int i = 0; i < 3; i++) {
                    if (connected || !mustRun) {
                        break;
                    }
                    msg = new AclasMessageCheckHardware();
                    msg.setPacketNo(nextPacketNo());
                    pendingMessages.put(msg.getPacketNo(), msg);
                    response = null;
                    try {
                        // Errors are logged so the next probe can run; readResponse reads the
                        // reply's second byte, which throws ArrayIndexOutOfBoundsException when
                        // fewer than two bytes were framed.
                        response = writeAndRead(msg, outS, inS);
                    } catch (final IOException e) {
                        logException(e);
                    } catch (final ArrayIndexOutOfBoundsException e) {
                        logException(e);
                    }
                    if (response != null && !response.isError()) {
                        connected = true;
                    } else {
                        // Each failed probe tells the UI the register is disconnected.
                        ecrConnected(this.connected);
                    }
                }
                if (connected) {
                    this.ecrConnected(this.connected);
                    // processQueue returns after one receipt is handled, after a lost status reply
                    // or failed login, or on a stop; the pass then ends and the connection is
                    // closed.
                    this.processQueue();
                } else {
                    errorDialog("Casa de marcat nefunctionala!!",
                            "1. Verificati hartia, 2. restart program, 3. efectuati Z, 4. Contactati suportul tehnic!!!");
                }

                try {
                    sleep(4500);
                } catch (final InterruptedException e) {
                }

            } catch (final Exception e) {
                logException(e);
            } catch (final Throwable e) {
                logError(this, e);
            } finally {
                closeSocket();
                closeSerialPort();
            }

        }

    }

    /**
     * Sends a clerk login; a timeout, an unmatched reply or an IOException gives a null response
     * and so false, as does an error reply.
     */
    private boolean login() {
        final AclasMessage rm;
        rm = new AclasMessageClerkLogin();
        rm.setPacketNo(nextPacketNo());
        pendingMessages.put(rm.getPacketNo(), rm);
        AClasMessageResponse response = null;
        try {
            response = writeAndRead(rm, outS, inS);
        } catch (final IOException e) {
            logException(e);
        }
        if (response == null) {
            return false;
        } else {
            if (response.isError()) {
                System.out.println("eroare la login !");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Cancels the receipt the register has open; callers ignore the result.
     */
    private boolean voidAll() {

        final AclasMessageAllVoid rm;
        rm = new AclasMessageAllVoid();
        rm.setPacketNo(nextPacketNo());
        pendingMessages.put(rm.getPacketNo(), rm);

        AClasMessageResponse response = null;
        try {
            response = writeAndRead(rm, outS, inS);
        } catch (final IOException e) {
            logException(e);
        }
        if (response == null) {
            return false;
        } else if (response.isError()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * The cast holds because readResponse builds an AclasMessageResponseCheckSoftware for any
     * reply matched to a CheckSoftware request; null means a timeout, an unmatched reply or an
     * IOException.
     */
    private AclasMessageResponseCheckSoftware querySoftware() {
        AclasMessageCheckSoftware rm;
        rm = new AclasMessageCheckSoftware();
        rm.setPacketNo(nextPacketNo());
        pendingMessages.put(rm.getPacketNo(), rm);
        AclasMessageResponseCheckSoftware response = null;
        try {
            response = (AclasMessageResponseCheckSoftware) writeAndRead(rm, outS, inS);
        } catch (final IOException e) {
            logException(e);
            e.printStackTrace();
        }
        return response;
    }

    /**
     * TIMEOUT covers every null reply from sendAndReceive, including a reply with the wrong
     * sequence number, not only an expired read.
     */
    static enum SendStatus {
        OK, TIMEOUT, ERROR
    }

    ;

    private SendStatus sendMessage(final AclasMessage message) {
        final AClasMessageResponse ret = sendAndReceive(message);
        if (ret == null) {
            return SendStatus.TIMEOUT;
        } else if (ret.isError()) {
            return SendStatus.ERROR;
        } else {
            return SendStatus.OK;
        }
    }

    /**
     * Numbers and registers the message itself; an IOException is logged and yields null.
     */
    private AClasMessageResponse sendAndReceive(final AclasMessage message) {
        AClasMessageResponse response = null;
        message.setPacketNo(nextPacketNo());
        pendingMessages.put(message.getPacketNo(), message);
        try {
            response = writeAndRead(message, outS, inS);
        } catch (final IOException e) {
            e.printStackTrace();
            logException(e);
        }
        return response;
    }

    /**
     * Prints at most one receipt per call. It takes the queue head, voids any open receipt, logs
     * in, sends every message, settles the amount due and then checks that the register closed the
     * receipt. On success it removes the Bon and returns to run, so the next receipt waits for a
     * new connection pass. On failure it raises the Bon's error count and the loop retries at once
     * until the count reaches three. An empty queue is polled every 100 ms.
     */
    private void processQueue() {
        String line = "";
        while (mustRun && this.connected) {
            if (outQueue.size() > 0) {
                // get returns the head without removing it, so the Bon stays saved in outQueue
                // until it prints or is dropped.
                final Bon Bon = outQueue.get();

                pendingMessages.clear();
                // A null status means the register stopped answering; after a one-second pause
                // processQueue returns so run reconnects.
                AclasMessageResponseCheckSoftware pStatus = querySoftware();
                if (pStatus == null) {
                    try {
                        sleep(1000);
                    } catch (final InterruptedException e) {
                    }
                    break;
                } else if (pStatus.isReceiptOpen()) {//deschis
                    voidAll();
                    line = "anulat bon nefinalizat INAINTE";
                    System.out.println(line);
                    Logger.logInfo(this, line);
                }

                boolean flog = login();
                if (!flog) {
                    break;
                }

                boolean errorProcessing = false; // flag for
                // error
                for (final AclasMessage message : (Vector<AclasMessage>) Bon.get()) {

                    final SendStatus response = sendMessage(message);

                    // verifica daca e ok de tipurile
                    // existente
                    if (!response.equals(SendStatus.OK)) {
                        Bon.increaseErrorCount();
                        this.errorDialog("Produs Netiparit : '" + message.toString() + "' pe casa fiscala. ",
                                "Atentie");

                        this.errorDialog("INTREGUL BON fiscal a fost anulat !!", "Atentie");
                        errorProcessing = true;
                        break;
                    } else {
                        try {
                            sleep(100);
                        } catch (final InterruptedException e) {
                        }
                    }
                }

                if (!errorProcessing) {
                    System.out.println("VERIFICARE DUPA PRODUSE");
                    // readResponse builds an AclasMessageResponseTotalDue for a TotalDue request,
                    // so the cast holds for any non-null reply.
                    AClasMessageResponse totalDueResp = sendAndReceive(new AclasMessageTotalDue());
                    AclasMessageResponseTotalDue responseTotalDue = (AclasMessageResponseTotalDue) totalDueResp;
                    if (responseTotalDue != null) {
                        final Double totalDePlata = responseTotalDue.getDeplata();
                        if (totalDePlata == null) {
                            Logger.logWarning(this, "TotaldePlata is NULL !!!");
                        } else {
                            Logger.logInfo(this, "total de plata " + totalDePlata);
                            // TRIMITE PLATA SI RESTUL
                            // DACA NU ESTE CASH PRODUCE FORCED TOTAL
                            double totalPlati = 0;
                            // Payment statuses are only logged; every listed amount counts toward
                            // totalPlati whether or not the register accepted it.
                            for (final AclasMessagePayment r : Bon.getPayment()) {
                                final SendStatus response = sendMessage(r);
                                totalPlati = totalPlati + r.getSuma();
                                line = "PAYMENT STATUS : " + response.toString();
                                Logger.logDebug(this, line);
                                System.out.println(line);
                            }

                            // Example: 50.00 due and 30.00 in listed payments leave 20.00, sent as
                            // one payment mapped from the Bon's cash default, or with a null
                            // mapping when none is set.
                            final double forcedValue = totalDePlata - totalPlati;
                            if (Utils.isValueGreaterThanZero(forcedValue)) {
                                Logger.logInfo(this, "FORCE TOTAL : " + forcedValue);

                                final SendStatus response = sendMessage(new AclasMessagePayment(Bon.getCashDefault() != null ? Bon.getCashDefault().getEcrMapping() : null, forcedValue));
                                line = "FORCE TOTAL STATUS : " + response.toString();
                                Logger.logDebug(this, line);
                                System.out.println(line);

                            }
                        }
                    } else {
                        Logger.logWarning(this, "responseTotalDue is NULL !!!");
                    }

                }

                boolean cutAndOpen = false;

                System.out.println("VERIFICARE DUPA PAYMENTS");
                pStatus = querySoftware();
                // Success needs a status reply, a closed receipt and no failed message; in every
                // other case the receipt is voided and the Bon's error count rises.
                if (!((pStatus == null) || pStatus.isReceiptOpen()) && !errorProcessing) {
                    if (pStatus != null) {
                        final String sIdOrder = pStatus.getNrBonFiscalCurent();
                        // A non-numeric receipt number throws NumberFormatException out to run's
                        // handler, which closes the connection; the Bon stays queued.
                        final int val = Integer.parseInt(sIdOrder);
                        line = "IDBON : " + val;
                        System.out.println(line);
                        Logger.logInfo(this, line);
                        cutAndOpen = true;
                    }

                    // The result of the drawer command is ignored.
                    sendMessage(new AclasMessageOpenDrawer());
                } else {

                    voidAll();
                    line = "Anulare bon nefinalizat DUPA";
                    System.out.println(line);
                    Logger.logError(this, line);
                    Bon.increaseErrorCount();
                }

                // Example: a Bon that fails three times reaches errorCount 3 and is removed
                // without printing; below that count the loop tries it again.
                if (cutAndOpen) {
                    outQueue.remove(Bon);
                    break;
                } else {
                    if (Bon.getErrorCount() >= 3) {
                        line = "ERROR COUNT " + 3 + " reached. DO NOT RETRY BON !!";
                        System.out.println(line);
                        Logger.logError(this, line);
                        outQueue.remove(Bon);
                        break;
                    }

                }
            } else {
                try {
                    sleep(100);
                } catch (final InterruptedException e) {
                }
            }
        }
    }

    /**
     * Logs the frame, drains unread input so old bytes cannot pass for this reply, writes and
     * flushes the whole message, then waits for one framed response.
     */
    private AClasMessageResponse writeAndRead(final AclasMessage message, final OutputStream os,
                                              final InputStream is) throws IOException {
        final byte[] msg = message.getBytes();
        System.out.println(Formatters.FULL_TIMESTAMP.format(new Date()) + " Class: " + message.getClass().getName()
                + " LogDetails : " + message.getLogDetails() + "||");
        System.out.println(Formatters.FULL_TIMESTAMP.format(new Date()) + " HexString: "
                + TextUtils.getHexString(msg, true) + "||");
        System.out.flush();
        // Only the message being sent can be answered; late frames from earlier requests are
        // discarded.
        pendingMessages.clear();
        pendingMessages.put(message.getPacketNo(), message);
        while (is.available() > 0) {
            is.read();
        }
        os.write(msg);
        os.flush();
        return readResponse(is, 15000L);

    }

    /**
     * Waits up to 15 s for the first byte, drops bytes until the first 0xC0 delimiter, then
     * collects from that delimiter through the next 0xC0, allowing up to 150 s for the rest.
     * Example: C0 05 ... C0 gives sequence 5, which must match the pending request; the class of
     * that request picks the response type.
     */
    private AClasMessageResponse readResponse(final InputStream in, final long detectTime) throws IOException {

        final byte[] msgReadTemp = new byte[0xFFFF];
        byte[] msgRead = null;
        final int END_PACKET = 0xC0;
        long time = System.currentTimeMillis();
        int available = 0;
        while (available <= 0) {
            available = in.available();
            if (available <= 0) {

                if (System.currentTimeMillis() >= (time + 15000L)) {
                    break;
                }

                try {
                    sleep(100);
                } catch (final InterruptedException e) {
                }
            }
        }
        if (available <= 0) {

            final String line = "Read Timeout expired " + 15000L + " millis ";
            System.out.println(line);
            logError(this, line);

            new Exception().printStackTrace();

            return null;
        }
        int tRead = 0;
        boolean go = true;
        // Bytes before the opening 0xC0 are discarded; if the available input runs out first, no
        // frame is collected and msgRead ends up empty.
        while (go && available > 0) {
            tRead = in.read();
            if (tRead == END_PACKET) {
                go = false;
            }
            available = in.available();
        }

        int index = 0;
        time = System.currentTimeMillis();
        if (tRead == END_PACKET) {
            msgReadTemp[index] = (byte) tRead;
            index = 1;
            // Bytes are stored one at a time until the closing 0xC0; on timeout the partial frame
            // is kept.
            while ((System.currentTimeMillis() < (time + 150000L))) {

                available = in.available();
                if (available > 0) {

                    tRead = in.read();
                    msgReadTemp[index] = (byte) tRead;
                    index++;
                    if (tRead == END_PACKET) {
                        break;
                    }

                } else {
                    try {
                        sleep(100);
                    } catch (final InterruptedException e) {
                    }
                }

            }

        }

        msgRead = new byte[index];
        System.arraycopy(msgReadTemp, 0, msgRead, 0, msgRead.length);

        System.out.println(Formatters.FULL_TIMESTAMP.format(new Date()) + " Read: "
                + TextUtils.getHexString(msgRead, true) + "||");
        System.out.flush();
        // Byte 1 is the sequence number; a frame shorter than two bytes makes this throw
        // ArrayIndexOutOfBoundsException.
        final byte responseSequence = msgRead[1];
        final AclasMessage originalMessage = pendingMessages.get((int) responseSequence);
        // A sequence byte with no pending request gives null, which callers treat as a timeout.
        if (originalMessage == null) {
            logError(this, "Message not found for sequence : " + responseSequence);
            new Exception().printStackTrace();
            return null;
        }

        if (responseSequence != originalMessage.getPacketNo()) {
            logError(this, "Secventa gresita : Original message seqence : " + originalMessage.getPacketNo()
                    + " responseSequence : " + responseSequence);
            return null;
        }
        if (originalMessage != null) {
            // Only hardware, software and total-due requests get a specific response type; all
            // others get a plain AClasMessageResponse.
            if (originalMessage instanceof AclasMessageCheckHardware) {
                return new AclasMessageResponseCheckHardware(msgRead);
            } else if (originalMessage instanceof AclasMessageCheckSoftware) {
                return new AclasMessageResponseCheckSoftware(msgRead);
            } else if (originalMessage instanceof AclasMessageTotalDue) {
                return new AclasMessageResponseTotalDue(msgRead);
            } else {
                return new AClasMessageResponse(msgRead);
            }
        } else {
            return new AClasMessageResponse(msgRead);
        }

    }

    public final int getNoOfBonsToPrint() {
        // Includes the Bon being printed, which is removed only when it is finished.
        return this.outQueue.size();
    }

}
