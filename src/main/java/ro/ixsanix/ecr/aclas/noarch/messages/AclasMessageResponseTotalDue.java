/*
 * Decodes the amount still due from a reply: eleven characters of data read as a number in
 * hundredths and stored as a Double.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

import ro.ixsanix.utils.gui.Validators;

public class AclasMessageResponseTotalDue extends AClasMessageResponse
{
    /**
     * Stays null when the reply is an error or when the text is not accepted as a double.
     */
    private Double deplata;
    public AclasMessageResponseTotalDue(byte[] response)
    {
        super(response);
        if(!error)
        {
            String restDePlata = getRestDePlata();            
            System.out.println("Rest de plata: " + restDePlata);
            if(Validators.correctDouble(restDePlata))
            {              
                // For example "00000003700" parses to 3700 and becomes 37.0.
                deplata = Double.parseDouble(restDePlata);
                /* trebuie scollat cu 2 fixpoint din restDePlata */
                deplata = deplata / 100.00;
            }
        }
    }

    public Double getDeplata()
    {
        return deplata;
    }

    public String getRestDePlata()
    {
        return computeFromDigits(2,12);
    }

}
//[ 30 30 30 30    30 33 37 30    30]
