/*
 * Holds the outcome of one exchange: the raw reply bytes, four independent status flags and three
 * message lists. isCorectResponse derives overall success from three of the flags. The getters
 * hand out the stored array and list objects themselves, so callers read and fill them in place.
 */
package ro.ixsanix.ecr.datecs;

import java.util.Vector;

public class NewResponse {
    private byte[] data;
    private boolean ack;
    private boolean nack;
    private boolean timeout;
    private boolean garbage;
    /**
     * Each list is created once per response and returned by reference from its getter, so callers
     * append messages to it directly.
     */
    private Vector<String> infos = new Vector<String>();
    private Vector<String> warnings = new Vector<String>();
    private Vector<String> errors = new Vector<String>();


    public boolean isGarbage() {
        return garbage;
    }

    public void setGarbage(boolean g) {
        garbage = g;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public boolean isNack() {
        return nack;
    }

    public void setNack(boolean nack) {
        this.nack = nack;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    /**
     * True only when none of garbage, timeout or nack is set; ack is not consulted, so a fresh
     * response with every flag false counts as correct.
     */
    public boolean isCorectResponse() {
        return !(garbage || timeout || nack);
    }

    public Vector<String> getInfos() {
        return infos;
    }

    public Vector<String> getErrors() {
        return errors;
    }

    public Vector<String> getWarnings() {
        return warnings;
    }
}
