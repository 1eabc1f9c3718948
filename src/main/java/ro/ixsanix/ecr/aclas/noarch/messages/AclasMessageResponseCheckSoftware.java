/*
 * Decodes a software-check reply into fixed-position fields of the data slice, printing them all
 * when the reply is not an error. Every getter indexes data directly; the highest index read, 57,
 * needs data of 58 bytes, which means a reply of at least 64.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

public class AclasMessageResponseCheckSoftware extends AClasMessageResponse
{
    public AclasMessageResponseCheckSoftware(byte[] response)
    {
        super(response);
        if(!error)
        {
            System.out.println(">>> CheckSoftwareResponse <<<");
            System.out.println("Nr bon fiscal curent : " + getNrBonFiscalCurent());
            System.out.println("Receipt is open : " + isReceiptOpen());
            System.out.println("Schimbari taxa : " + getSchimbariTaxa());
            System.out.println("Current subtotal : " + getSubtotal());
        }
    }

    public String getNrBonFiscalCurent()
    {
        // Six characters, data[16] to data[21].
        return computeFromDigits(16,21);
    }

    /**
     * Only the character '1' at data[38] counts as open; any other value means closed.
     */
    public boolean isReceiptOpen()
    {
        boolean open=false;
        if((char)data[38] == '1')
            open = true;
        return open;
    }

    public String getSchimbariTaxa()
    {
        // Two characters, data[56] and data[57].
        return computeFromDigits(56,57);
    }

    public String getSubtotal()
    {
        // Ten characters, data[28] to data[37], returned as text without scaling.
        return computeFromDigits(28,37);
    }
}

/*
# ind      0000000000000000000000000011111111111111111111111111111111111111111111111111111111111111111111111
# ind      0123456789111111111122222222223333333333444444444455555555556666666666777777777888888888999999999
# ind                012345678901234567
# response data : | 32 30 30 32 | 43 30 30 45 42 42 34 30 38 31 |  |  |  |  |  |  |  |   | 32 37 31 | 30 30 30 31 31 32 36 30 30 30 30 30 30 38 | 30 32 32 30 30 30 30 30 30 30 30 30 30 | 30  30 30 30 30 30 30 30 30 30 30 30 30 30 32 38 31 41 37 31 31 30 30 30 30 32 30 30 30 30 30 31 30 45 46 | 0 0 0 0 0 0  3 |30 30|30 30|30 30|30  30|30 30|30 30|30 30|30 30 | 50 50 98 90
 */
