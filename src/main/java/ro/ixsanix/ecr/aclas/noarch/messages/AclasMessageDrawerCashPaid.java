/*
 * Builds the command "84" with a ten-character zero-padded amount, plus a static fixed frame for
 * testing.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

import ro.ixsanix.ecr.aclas.noarch.AclasUtils;

public class AclasMessageDrawerCashPaid extends AclasMessage
{
    public AclasMessageDrawerCashPaid(double suma)
    {
        command = "84";
        // Two implied decimals, as in the other amount commands.
        long val = AclasUtils.convertToLong(suma,2);
        String sumaConvertita =  AclasUtils.getStringMaxSize(10,val + "",'0', true);
        data = sumaConvertita.getBytes();
    }

    public static byte[] getTestMessage()
    {
        // Same 20-byte layout as getBytes: header 0–3, command 4–5, data 6–15, checksum 16,
        // trailer 17–19.
        byte message[] = new byte[20];
        // Byte for byte the same frame as AclasMessageDrawerCashEntry.getTestMessage returns; it
        // is built by hand, not through getBytes, so its checksum is fixed.
        message[0]= (byte)0xc0;
        message[1]= (byte)0x28;
        message[2] = (byte)0xAA;
        message[3] = 0x55;

        message[4] = 0x38;
        message[5] = 0x33;
        message[6] = 0x30;
        message[7] = 0x30;
        message[8] = 0x30;
        message[9] = 0x30;
        message[10] = 0x30;
        message[11] = 0x35;
        message[12] = 0x30;
        message[13] = 0x30;
        message[14] = 0x30;
        message[15] = 0x30;
        message[16] = (byte)0x88;// calc
        message[17] = (byte)0xc0;
        message[18] = (byte)0xc0;
        message[19] = (byte)0xc0;
        return message;
        //C0 28 AA 55 38 33 30 30    30 30 30 35 30 30 30 30     88 C0 C0 C0
    }
}
