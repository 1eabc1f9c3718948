/*
 * Parses a raw reply frame into a packet number, an error flag with its four-byte code, and a data
 * slice that subclasses read by index through computeFromDigits once error is false.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

import ro.ixsanix.ecr.aclas.noarch.AclasUtils;

public class AClasMessageResponse
{
    private int packetNo;
    // we use the hex representation
    private String errorCodeHex = "";
    // we use the decimal representation
    private String errorCodeDecimal = "";
    protected boolean error = false;
    protected byte data[];

    public AClasMessageResponse(byte[] response)
    {
        // Sign-extended, so packet numbers above 0x7F come out negative.
        packetNo = response[1];
        // eroare comanda
        error = response[4] != (byte)0x4F;
        // daca este eroare atunci extrag codul de eroare
        if(error)
        {
            byte[] bytesEroare = new byte[4];
            // The error code is the four bytes at offset 4; the hex form spells out each byte.
            System.arraycopy(response,4,bytesEroare,0,4);
            errorCodeDecimal = new String(bytesEroare);
            errorCodeHex = AclasUtils.getHexString(bytesEroare,true);
            System.out.println("ERROR : '" + new String(bytesEroare) + "'");
        }
        else
        {
            // Replies of 8 bytes or fewer leave data null.
            if(response.length > 8)
            {
                // Data runs from offset 4 up to three bytes before the end: a 20-byte reply gives
                // 14 bytes, offsets 4 to 17.
                data = new byte[response.length - 6];
                System.arraycopy(response,4,data,0,data.length);
                System.out.println(" RESPONSE DATA : " + AclasUtils.getHexString(data,true) + "||");
            }            
        }
    }

    public String getErrorCodeDecimal()
    {
        return errorCodeDecimal;
    }

    public String getErrorCodeHex()
    {
        return errorCodeHex;
    }

    public boolean isError()
    {
        return error;
    }

    public int getPacketNo()
    {
        return packetNo;
    }

    /**
     * Joins data[start] through data[stop], both inclusive, one char per byte; (2,13) gives 12
     * characters.
     */
    protected String computeFromDigits(int start,int stop)
    {
        String suma="";
        for(int a=start;a<=stop;a++)
            suma += (char)data[a];
        return suma;
    }
}
