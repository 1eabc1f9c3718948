/*
 * Holds the single byte values and fixed frames the native driver uses on the serial link, plus
 * builders for the take frames whose last byte depends on a parameter. Each getTake method returns
 * a fresh array shaped like the matching _BK constant. With cp = 1, each builder yields the same
 * bytes as its constant.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import ro.ixsanix.utils.TextUtils;

public class Constants {
    
    public static final byte TAKE = 0x11;
    public static final byte BEG = 0x0a;
    public static final byte END = 0x0d;
    
    public static final byte ACK = 0x06;
    public static final byte NACK = 0x15;
    
    public static final byte RELEASE = 0x13;
    
    public static final byte[] ACK_MESSAGE = new byte[] {
        0x06
    };
    
    public static final byte[] NACK_MESSAGE = new byte[] {
        (byte) 0xff,
        0x15
    };
    
    public static final byte[] START_MESSAGE = new byte[] {
        (byte) 0xfe,
        (byte) 0xfe
    };
    
    public static final byte[] RELEASE_MESSAGE = new byte[] {
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        0x13,
        0x13,
        0x13,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff
    };
    
    public static final byte[] TAKE_MESSAGE_NOU_NOU_BK = new byte[] {
        (byte) 0xff,
        0x11,
        0x11,
        0x30,
        0x31
    };
    
    /**
     * Returns 5 bytes whose last is 0x30 + cp. cp = 1 gives 0x31, matching
     * TAKE_MESSAGE_NOU_NOU_BK, and cp = 6 gives 0x36. The byte cast keeps only the low 8 bits, so
     * a cp above 207 wraps around.
     */
    public static final byte[] getTakeMessageNouNou(int cp) {
        byte[] msg = new byte[5];
        msg[0] = (byte) 0xff;
        msg[1] = 0x11;
        msg[2] = 0x11;
        msg[3] = 0x30;
        msg[4] = (byte) (0x30 + cp);
        
        return msg;
    }
    
    public static final byte[] TAKE_MESSAGE_NOU_BK = new byte[] {
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        0x11,
        0x11,
        0x30,
        0x31,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff,
        (byte) 0xff
    };
    
    /**
     * The same core as getTakeMessageNouNou, padded by five 0xff bytes on each side, so the
     * variable byte sits at index 8.
     */
    public static final byte[] getTakeMessageNou(int cp) {
        byte[] msg = new byte[14];
        msg[0] = (byte) 0xff;
        msg[1] = (byte) 0xff;
        msg[2] = (byte) 0xff;
        msg[3] = (byte) 0xff;
        msg[4] = (byte) 0xff;
        msg[5] = 0x11;
        msg[6] = 0x11;
        msg[7] = 0x30;
        msg[8] = (byte) (0x30 + cp);
        msg[9] = (byte) 0xff;
        msg[10] = (byte) 0xff;
        msg[11] = (byte) 0xff;
        msg[12] = (byte) 0xff;
        msg[13] = (byte) 0xff;
        
        return msg;
    }
    
    public static final byte[] TAKE_MESSAGE_BK = new byte[] {
        0x11,
        0x11,
        0x30,
        0x31
    };
    
    /**
     * The bare 4-byte form, with 0x30 + cp at index 3.
     */
    public static final byte[] getTakeMessage(int cp) {
        byte[] msg = new byte[4];
        msg[0] = 0x11;
        msg[1] = 0x11;
        msg[2] = 0x30;
        msg[3] = (byte) (0x30 + cp);
        
        return msg;
    }
    
    public static final byte[] RELEASE_MESSAGE_NOU = new byte[] {
        0x13,
        0x13,
        0x13
    };
    
    /**
     * Prints the fixed frame and two built frames as hex for comparison by eye; the cp = 1 line
     * should match the constant.
     */
    public static final void main(String[] args) {
        System.out.println(TextUtils.getHexString(TAKE_MESSAGE_NOU_NOU_BK, true));
        System.out.println(TextUtils.getHexString(getTakeMessageNouNou(1), true));
        System.out.println(TextUtils.getHexString(getTakeMessageNouNou(6), true));
    }
}
