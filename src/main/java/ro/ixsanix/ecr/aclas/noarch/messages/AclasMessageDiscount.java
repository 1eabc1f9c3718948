/*
 * Builds a discount or surcharge command, "77" when negativ and "76" otherwise, with data of a
 * type flag, a four-character amount and a 32-character description.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

import ro.ixsanix.ecr.aclas.noarch.AclasUtils;

public class AclasMessageDiscount extends AclasMessage
{
    public AclasMessageDiscount(boolean procentSau, double valoare,String descriere,boolean negativ)
    {
        if(negativ)
            this.command = "77";
        else
             this.command = "76";
        // '1' when procentSau is true, '0' otherwise.
        String message = procentSau ? "1" : "0"; // procentual sau bonus
        long val = AclasUtils.convertToLong(valoare,2);
        // 4 bytes val
        message = message + AclasUtils.getStringMaxSize(4,val + "" , '0', true);
        // 32 bytes desc
        message = message + AclasUtils.getStringMaxSize(32, descriere, ' ', false);
        data = message.getBytes();
    }
}
