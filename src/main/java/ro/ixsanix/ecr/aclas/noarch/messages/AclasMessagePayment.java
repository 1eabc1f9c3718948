/*
 * Builds the payment command "81" whose data is a one-character payment mapping followed by an
 * eleven-character amount, 12 bytes in all; the unscaled amount is kept for getSuma.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

import ro.ixsanix.ecr.aclas.noarch.AclasUtils;

public class AclasMessagePayment extends AclasMessage
{
    private double suma;
    public AclasMessagePayment(String mapare,double suma)
    {
        this.suma = suma;
        command = "81";
        // copmpunem mesajul
        String message = "";
        // type payment
        message = message + AclasUtils.getStringMaxSize(1,mapare,'0', true);
        
        long val = AclasUtils.convertToLong(suma,2);
        String sumaConvertita =  AclasUtils.getStringMaxSize(11,val + "",'0', true);
        message = message + sumaConvertita;
        data = message.getBytes();
    }

    /**
     * Returns the double as passed in, not the scaled integer that was sent.
     */
    public double getSuma()
    {
        return suma;
    }

}
