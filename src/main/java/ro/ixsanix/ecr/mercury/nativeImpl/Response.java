package ro.ixsanix.ecr.mercury.nativeImpl;

import java.util.Arrays;

import ro.ixsanix.ecr.BinaryUtils;

/**
 * Raspunsul casei la o comanda. Un raspuns PACKED este cadrul intreg
 * 01 LEN SEQ CMD DATA 04 S0..S5 05 BCC(4) 03; NACK (0x15) cere retrimiterea comenzii, SYN (0x16)
 * spune ca aparatul lucreaza inca.
 */
public class Response {

    public static enum TYPE {
        PACKED, NACK, SYN
    }

    private CMD_ENUM cmd;
    private TYPE type;
    private byte[] bytes;

    public Response(CMD_ENUM cmd, TYPE type, byte[] bytes) {
        this.cmd = cmd;
        this.type = type;
        this.bytes = bytes;
    }

    public Response(CMD_ENUM cmd, byte[] bytes) {
        this(cmd, TYPE.PACKED, bytes);
    }

    /** Pozitia separatorului 04 de dupa DATA. */
    private int separator() {
        int i = 4;
        while (i < bytes.length && bytes[i] != 0x04) {
            i++;
        }
        return i;
    }

    /**
     * @return DATA, octetii dintre CMD si 04
     */
    public byte[] getDataBlock() {
        return Arrays.copyOfRange(bytes, 4, separator());
    }

    private byte[] status() {
        int s = separator() + 1;
        return Arrays.copyOfRange(bytes, s, Math.min(s + 6, bytes.length));
    }

    /**
     * @return cei 6 octeti de stare, in hexa
     */
    public String getStatus() {
        return BinaryUtils.toHexString(status());
    }

    /**
     * Eroare de sintaxa, comanda invalida sau eroare generala (S0 bitii 0, 1, 5), depasire sau
     * comanda nepermisa acum (S1 bitii 0, 1, 6), lipsa hartie (S2 bitul 0).
     */
    public boolean isError() {
        byte[] s = status();
        return s.length < 6 || (s[0] & 0x23) != 0 || (s[1] & 0x43) != 0 || (s[2] & 0x01) != 0;
    }

    public String toString() {
        return "\n\t" + getClass().getSimpleName() + " {" + cmd + " " + type + " " + new String(getDataBlock())
            + " status=" + getStatus() + " }";
    }
}
