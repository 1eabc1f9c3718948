/*
 * Decodes a hardware-check reply, printing the fiscal series when the reply is not an error.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageResponseCheckHardware extends AClasMessageResponse
{
    
    public AclasMessageResponseCheckHardware(byte[] response)
    {
        super(response);
        if(!error)
        {
            System.out.println(">>> CheckHardwareResponse <<<");
            System.out.println("Serie fiscala : " + getSerieFiscala());            
        }
    }

    /**
     * Reads data[2] through data[13], twelve characters, so data must hold at least 14 bytes.
     */
    public String getSerieFiscala()
    {
        return computeFromDigits(2,13);
    }

}

/*
#response data : 33 32 30 30    33 38 33 33    31 36 36 35
# stare     hard    serie
# 3200    3833    1665

#ind      00000000001111111111
#ind      01234567890123456789
#stare  : 32 30 30 33
#serie   31 36 36 35 33 38 33 33
*/
