package ro.ixsanix.ecr.aclas.noarch.messages;

import java.io.Serializable;

/**
 * Frame: 0xc0, packet no, 0xaa 0x55, two command bytes, data, checksum, then three 0xc0.
 */
public class AclasMessage implements Serializable// this is what is sent to the printer
{
    // command part
    protected String command;
    // packet seq no
    protected int packetNo;
    // the data part of the command, this might not be defined
    protected byte data[];
    // numarul de erori a comenzii
    private int errorCount = 0;

    protected String logDetails = "NOT SET";

    public String getLogDetails()
    {
        return logDetails;
    }

    public void setLogDetails(String logDetails)
    {
        this.logDetails = logDetails;
    }

    public void increaseErrorCount()
    {
        errorCount++;
    }

    public int getErrorCount()
    {
        return errorCount;
    }

    public int getPacketNo()
    {
        return packetNo;
    }

    public void setPacketNo(int packetNo)
    {
        this.packetNo = packetNo;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    /**
     * command must be set and give at least two bytes; only the first two are copied.
     */
    public byte[] getBytes()
    {
        // 10 fixed bytes: 4 header, 2 command, 1 checksum and 3 trailer.
        int lungime = 10;
        if(data != null)
            lungime = lungime + data.length;
        byte message[] = new byte[lungime];// totalul de lungime
        int pos = 0;
        // prefix
        message[pos]= (byte)0xc0;
        // plus packet no
        pos++;
        // Only the low 8 bits of packetNo are sent.
        message[pos] = (byte)packetNo;
        pos++;
        message[pos] = (byte)0xaa;
        pos++;
        message[pos] = (byte)0x55;

        // separator
        pos++;
        // command part (2 bytes)
        System.arraycopy(this.command.getBytes(),0,message,pos,2);
        pos=pos+2;
        // data part
        if(data != null)
        {
            System.arraycopy(data,0,message,pos,data.length);
            pos += data.length;
        }
        // final 3 bytes     
        message[lungime-3] = (byte)0xc0;
        message[lungime-2] = (byte)0xc0;
        message[lungime-1] = (byte)0xc0;

        // control checksum
        long suma = 0;
        // The trailer is written before summing, so it counts, while the checksum slot is still 0.
        // The checksum is the inverted low byte of the sum: a low byte of 0x37 gives 0xC8. The
        // sign of the signed sum does not change that low byte.
        for(int a=0;a<message.length;a++)
            suma = suma + message[a];
        long module = suma % 256;
        message[lungime-4] = (byte)(module ^ 0xff);
        return message;
    }


}
