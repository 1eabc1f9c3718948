/*
 * Builds one fiscal receipt as comma-separated text lines and adds it to the inherited pt queue.
 * Each sale becomes one record. Each payment then adds a "mapping,amount" record. Every receipt
 * ends with a "0,0" record, whether or not there are payments.
 */
package ro.ixsanix.ecr.elka;

import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.EcrUtils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister{
    @Override
    public void printBonFiscal(Vector prods, double totalBon, Vector plati,
            TipPlata tipPlata, Vector comentarii, String ziCaracter, int ntrans) {
        String linieBon = "";
        // Each sale record has, in order: code, department, the quoted name in a 12-character
        // field, the price after discount with 2 decimals, the quantity with 3 decimals, the VAT
        // code, the group, and a fixed "+0000" field.
        for(EcrSale prod:(Vector<EcrSale>)prods){
            //12chars -> Text
            String numeProdus = UtilsNoarch.getStringMaxSize(12, prod.getProduct(), null, false);
            //Cantitatea
            String qty = EcrUtils.getPrice(0,3,prod.getQuantity());
            //Pretul
            String prodPrice = EcrUtils.getPrice(0, 2, prod.getPpuDupaDiscount());
            String __tmp = prod.getCod() + "," + getDepartament(prod);
            __tmp += ",\"" + numeProdus + "\"";
            __tmp += "," + prodPrice;
            __tmp += "," + qty;
            __tmp += "," + prod.getCodTva();
            __tmp += "," + getGrupa(prod);
            __tmp += ",+0000";
            // Every record here ends with "\n\r", line feed before carriage return.
            linieBon += __tmp + "\n\r";
        }
        //achitari
        if ((plati != null) && (plati.size() != 0)){
            for(EcrPlata plata:(Vector<EcrPlata>)plati){
                String paymentLine;
                    // The amount is formatted with 2 decimals after the register mapping of the
                    // payment type.
                    paymentLine = plata.getEcrMapping() + "," + EcrUtils.getPrice(0, 2, plata.getSuma());
                linieBon += paymentLine + "\n\r";
            }
            // Both branches append the same "0,0" closing record, so a receipt with no payments
            // still ends with it.
            linieBon += "0,0\n\r";
        }
        else{
            linieBon += "0,0\n\r";
            }
        // The whole receipt goes to the queue as one string, only after every line has been built.
        pt.addToQueue(linieBon);
    }
    @Override
    public void forceTotal() {
    }
}
