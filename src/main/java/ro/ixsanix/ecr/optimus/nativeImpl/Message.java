package ro.ixsanix.ecr.optimus.nativeImpl;

import ro.ixsanix.ecr.BinaryUtils;

/**
 * Un mesaj primit de la casa; doar cele PACKED au date (cadrul intreg). Un mesaj nou este NOTHING.
 */
public class Message {
    private Types type = Types.NOTHING;
    private byte[] data;

    public Types getType() {
        return type;
    }

    public void setType(Types type) {
        this.type = type;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String toString() {
        return data == null ? type.toString() : type + " " + new String(data) + " " + BinaryUtils.toHexString(data);
    }
}
