package ro.ixsanix.ecr.datecs.nativeImpl;

/**
 * Continutul unui cadru primit de la casa, fara 0x0A, 0x0D si CRC.
 */
public class Message {

    private byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String toString() {
        return new String(data);
    }
}
