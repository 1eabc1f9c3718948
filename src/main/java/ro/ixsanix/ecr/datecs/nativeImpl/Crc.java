/*
 * Computes a table-driven 16-bit CRC with polynomial 0x8001, starting value 0 and no final XOR.
 * The table is static but is filled by the constructor, so a Crc must be created before crcFast is
 * called.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

public class Crc {

    public static final String CRC_NAME = "CRC-16-ECR"; /* for information only */
    public static final int WIDTH = (16); /* poly width */
    public static final int TOPBIT = (1 << (WIDTH - 1));
    
    private static short[] crcTable = new short[256];
    
    public Crc() {
        buildTable();
    }
    
    private static void buildTable() {
        for (int i = 0; i < 256; i++) {
            // Example: for i = 1 the value starts at 0x0100, reaches 0x8000 after seven shifts,
            // and the eighth shift XORs in the polynomial, giving 0x8001.
            int remainder = (i << (WIDTH - 8));
            for (byte bit = 8; bit > 0; --bit) {
                if ((remainder & TOPBIT) != 0) {
                    remainder = ((remainder << 1) ^ 0x8001) & 0xffff;
                } else {
                    remainder = (remainder << 1) & 0xffff;
                }
            }
            crcTable[i] = (short) remainder;
        }
    }

    public static short crcFast(byte[] message, int nBytes) {
        int data;
        int remainder = 0;
        for (int i = 0; i < nBytes; i++) {
            // Bits above 16 pile up in remainder, but only bits 8..15 reach the index and the
            // short cast drops the rest, so the result is correct.
            data = (message[i] ^ (remainder >> (WIDTH - 8))) & 0xff;
            remainder = crcTable[data] ^ (remainder << 8);
        }
        
        return (short) remainder;
    }
}
