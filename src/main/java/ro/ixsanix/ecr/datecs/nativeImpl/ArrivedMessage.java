/*
 * Describes one received message. It is built either around raw bytes or around a bare type code,
 * and its fields are filled in later through setters. The numeric fields use -1 to mean "not set".
 * Static builders produce ACK, NACK and "nothing" instances. isValid rejects only the nothing
 * type, and hasTotalRest chooses its test by whether nrZ was set.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.util.Date;

public class ArrivedMessage {
    /**
     * Type codes run 0 to 7, with -1 for "nothing"; toString maps each one to a label.
     */
    public static final int TYPE_ACK = 0;
    public static final int TYPE_NACK = 1;
    public static final int TYPE_1 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_7 = 4;
    public static final int TYPE_A = 5;
    public static final int TYPE_B = 6;
    public static final int TYPE_F = 7;
    public static final int TYPE_NOTHING = -1;
    /**
     * Starts at -1, equal to TYPE_NOTHING, so a message built from bytes stays invalid until
     * setType is called.
     */
    private int type = -1;
    private String seria;
    /**
     * index, nrBon, nrZ and total all start at -1 as the "not set" marker, which hasTotalRest
     * relies on for nrZ.
     */
    private int index = -1;
    private int nrBon = -1;
    private int nrZ = -1;
    private double total = -1;
    private byte[] sourceBytes;
    private boolean idle = true;
    private boolean errorMessage = false;
    private Date receivedAt;

    /**
     * Leaves type at TYPE_NOTHING; only the bytes are kept.
     */
    public ArrivedMessage(byte[] sourceBytes) {
        this.sourceBytes = sourceBytes;
    }

    /**
     * Leaves sourceBytes null, so getSourceBytesAsString must not be called on such an instance,
     * while getSourceBytesAsBytes returns null.
     */
    public ArrivedMessage(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getNrBon() {
        return nrBon;
    }

    public void setNrBon(int nrBon) {
        this.nrBon = nrBon;
    }

    public int getNrZ() {
        return nrZ;
    }

    public void setNrZ(int nrZ) {
        this.nrZ = nrZ;
    }

    public String getSeria() {
        return seria;
    }

    public void setSeria(String seria) {
        this.seria = seria;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * If nrZ is unset, the answer is simply "not idle"; otherwise it is whether total is nonzero.
     * For example, nrZ=5 with total=0 gives false, and nrZ=-1 with the default idle=true also
     * gives false.
     */
    public boolean hasTotalRest() {
        if (nrZ == -1) {
            return !isIDLE();
        } else
            return getTotal() != 0;
    }

    public static ArrivedMessage buildAck() {
        return new ArrivedMessage(ArrivedMessage.TYPE_ACK);
    }

    public static ArrivedMessage buildNack() {
        return new ArrivedMessage(ArrivedMessage.TYPE_NACK);
    }

    public static ArrivedMessage buildNothingMessage() {
        return new ArrivedMessage(ArrivedMessage.TYPE_NOTHING);
    }

    public boolean isValid() {
        return type != ArrivedMessage.TYPE_NOTHING;
    }

    public boolean isType_A() {
        return type == TYPE_A;
    }

    public boolean isACK() {
        return type == TYPE_ACK;
    }

    public boolean isNACK() {
        return type == TYPE_NACK;
    }

    /**
     * Decodes with the platform default charset.
     */
    public String getSourceBytesAsString() {
        return new String(sourceBytes);
    }

    public byte[] getSourceBytesAsBytes() {
        // Returns a copy, so callers cannot alter the stored bytes.
        return (sourceBytes == null) ? null : sourceBytes.clone();
    }

    public boolean isIDLE() {
        return idle;
    }

    public void setIDLE(boolean idle) {
        this.idle = idle;
    }

    public boolean isError_Message() {
        return errorMessage;
    }

    public void setError_Message(boolean errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ArrivedMessage{");
        sb.append("type=");
        switch (type) {
            case TYPE_ACK:
                sb.append("ACK");
                break;
            case TYPE_1:
                sb.append("1");
                break;
            case TYPE_3:
                sb.append("3");
                break;
            case TYPE_7:
                sb.append("7");
                break;
            case TYPE_A:
                sb.append("A");
                break;
            case TYPE_B:
                sb.append("B");
                break;
            case TYPE_F:
                sb.append("F");
                break;
            case TYPE_NACK:
                sb.append("NACK");
                break;
            case TYPE_NOTHING:
                sb.append("NOTHING");
                break;
            // Reached for any code outside -1..7, which is only possible through setType or the
            // int constructor.
            default:
                sb.append("Unknown(tell me if you see this)");
                break;
        }
        sb.append(", seria='").append(seria).append('\'');
        sb.append(", index=").append(index);
        sb.append(", nrBon=").append(nrBon);
        sb.append(", nrZ=").append(nrZ);
        sb.append(", total=").append(total);
        sb.append('}');
        return sb.toString();
    }

    public Date getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(Date receivedAt) {
        this.receivedAt = receivedAt;
    }
}
