/*
 * Builds the sale command "73" whose data packs quantity, price, VAT code, product name and
 * product code into fixed-width fields, 57 bytes in all, and records a readable summary in
 * logDetails.
 */
package ro.ixsanix.ecr.aclas.noarch.messages;

import ro.ixsanix.ecr.aclas.noarch.AclasUtils;

public class AclasMessageSaleProduct extends AclasMessage
{

    private String productName;
    public AclasMessageSaleProduct(double price,double cantitate,String productName,String codProdus,String codTva)
    {
        command = "73";
        this.productName = productName;
        //command part
        String message = "";

        long cantitateVal = AclasUtils.convertToLong(cantitate,3);// 3 zecimale pentru cantitate
        // Quantity takes 9 characters, price 10, VAT code 1, name 24 and product code 13.
        String sumaConvertita =  AclasUtils.getStringMaxSize(9,cantitateVal + "",'0', true);
        message = message + sumaConvertita;

        long val = AclasUtils.convertToLong(price,2);// this is 2 fixpoint
        sumaConvertita =  AclasUtils.getStringMaxSize(10,val + "",'0', true);
        message = message + sumaConvertita;

        // The pad character here is '1', unlike the '0' used for the numeric fields.
        sumaConvertita =  AclasUtils.getStringMaxSize(1,codTva,'1', true);
        message = message + sumaConvertita;

        sumaConvertita = AclasUtils.getStringMaxSize(24, productName, ' ', false);
        message = message + sumaConvertita;

        sumaConvertita = AclasUtils.getStringMaxSize(13, codProdus, '0', false);
        message = message + sumaConvertita;
        // final, we have the message, we still have to add the command
        data = message.getBytes();

        // Logs the padded name and code as sent, with price and quantity as the scaled integers
        // rather than the input doubles.
        logDetails = "Produs: " + AclasUtils.getStringMaxSize(24, productName, ' ', false) + " codBare: " + AclasUtils.getStringMaxSize(13, codProdus, '0', false) + " price: " + val + " quantity :" + cantitateVal;
    }


    /**
     * Returns the name as given, unpadded.
     */
    @Override
    public String toString()
    {
        return productName;
    }
}
