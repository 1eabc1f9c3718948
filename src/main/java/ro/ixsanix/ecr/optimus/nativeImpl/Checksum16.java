package ro.ixsanix.ecr.optimus.nativeImpl;

/**
 * Suma pe 16 biti a octetilor adaugati, data ca doi octeti, cel mai semnificativ primul.
 */
public class Checksum16 {
    private int sum;

    public void reset() {
        sum = 0;
    }

    public void update(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            sum = (sum + (b[i] & 0xFF)) & 0xFFFF;
        }
    }

    public byte[] getBytes() {
        return new byte[] {(byte) (sum >> 8), (byte) sum};
    }
}
