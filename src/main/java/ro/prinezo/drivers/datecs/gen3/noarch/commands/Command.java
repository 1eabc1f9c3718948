/*
 * Frames a command for the printer: each subclass supplies its payload through buildData, and
 * getBytes wraps it with a 0x01 start byte, a length byte, the address, a 0x05 marker, a CRC and a
 * 0x03 end byte. Each instance also carries a retry error count and a last-in-sequence flag that
 * callers update.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands;

import java.io.Serializable;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;

/**
 * Base class for sending commands to/from printer
 */
public abstract class Command implements Serializable {
    private int errCount = 0;
    protected static final long serialVersionUID = -1436793500034970879L;
    private boolean isLast;

    protected Command() {
    }


    /**
     * @return data to send
     */
    public byte[] getBytes(int address) {
        byte[] data = buildData();

        // Nine bytes of framing: three header bytes, the 0x05 marker, four CRC slots and the 0x03
        // end byte.
        byte[] result = new byte[data.length + SENT_CMD_LENGTH];

        result[0] = (byte) 0x01;
        // With a 3-byte payload the frame is 12 bytes, so this byte is 12 - 6 + 32 = 38, and the
        // 0x05 marker lands at index 6, right after the payload.
        result[1] = (byte) (result.length - 6 + 32);
        result[2] = (byte) (address + 32);

        System.arraycopy(data, 0, result, 3, data.length);

        result[result.length - 6] = (byte) 0x05;

        // The CRC is computed while the CRC slots and the final byte are still zero, then kept in
        // the crc field.
        byte[] crc = Utils.calcCRC(result);
        this.crc = crc;
        System.arraycopy(crc, 0, result, result.length - 5, crc.length);

        result[result.length - 1] = (byte) 0x03;

        return result;
    }


    /**
     * @return the crc
     */
    public byte[] getCrc(int address) {
        // Rebuilds the whole frame only to refresh crc, so buildData runs again.
        getBytes(address);
        return crc;
    }


    /**
     * builds the command data
     */
    protected abstract byte[] buildData();

    private static final byte SENT_CMD_LENGTH = 9;
    private byte[] crc;


    /**
     * used for number of error retrys for this command
     */
    public void increaseErrCount() {
        errCount++;
    }

    public int getErrCount() {
        return errCount;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public void clearErrors()
    {
        errCount=0;
    }
}
