/*
 * Builds receipts as fixed-width text records ending in "\r\n" and adds them to the inherited pt
 * queue. Sale lines carry the original unit price. The discounts of all lines are summed and sent
 * once as a "#S-" record. Payments follow as "#E" records and end with a blank line. X and Z
 * reports are single commands sent through the same queue.
 */
package ro.ixsanix.ecr.eltrade;

import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister {
    /**
     * This separator ends every record and command this class builds.
     */
    private String newLine = "\r\n";
    @Override
    public void printBonFiscal(Vector prods, double totalBon, Vector plati, TipPlata tipPlata, Vector comentarii, String ziCaracter, int ntrans) {
        String linieBon = "";
        double discountTotalBon = 0;
        for(EcrSale prod:(Vector<EcrSale>)prods){
            String tmpLine = "";
            // The fields are the code in 4 characters zero-padded, the name in 12 space-padded,
            // and the price and quantity as whole-number strings scaled to 2 and 3 decimals, each
            // zero-padded to 8. The VAT code takes 1 character and the department 2, zero-padded.
            String depName = UtilsNoarch.getStringMaxSize(4, ""+prod.getCod(), '0' ,true);
            String numeProdus = UtilsNoarch.getStringMaxSize(12, prod.getProduct(), ' ' ,false);
            String prodPrice = UtilsNoarch.getStringMaxSize(8, toScaledString(prod.getPpuOriginal(),2), '0' ,true);
            String qty = UtilsNoarch.getStringMaxSize(8, toScaledString(prod.getQuantity(),3), '0' ,true);
            String tva = UtilsNoarch.getStringMaxSize(1, prod.getCodTva(), null ,false);
            String dep = UtilsNoarch.getStringMaxSize(2, prod.getDepartament(), '0' ,true);
            tmpLine += depName + numeProdus + prodPrice + qty + tva + dep + newLine;
            linieBon += tmpLine;
            // Each line adds quantity times unit discount, so 2 items at 0.75 off add 1.50 to the
            // receipt discount.
            discountTotalBon += prod.getQuantity() * prod.getDiscountUnitar();
        }
        // The sum is rounded to 2 decimals before the check, so a zero total sends no "#S-"
        // record.
        discountTotalBon = FloatUtils.roundDoubleUp(discountTotalBon,2);
        if (discountTotalBon > 0){
            String scaledDisc = toScaledString(discountTotalBon, 2);
            // The field is at least 4 characters wide; longer scaled values keep their full
            // length.
            String depName = UtilsNoarch.getStringMaxSize(Math.max(4, scaledDisc.length()), scaledDisc, '0' ,true);
            String discBon = "#S-" + depName + newLine;
            linieBon += discBon;
        }
        //achitari
        if ((plati != null) && (plati.size() != 0)){
            for(EcrPlata plata:(Vector<EcrPlata>)plati){
                // A payment is skipped when equals reports it matches tipPlata.
                if (!plata.equals(tipPlata)){
                    EcrPlata tate = plata;
                    String suma = Utils.getString2Decimals(tate.getSuma());
                    linieBon += "#E" + tate.getEcrMapping() + suma + newLine;
                }
            }
            // The blank line closes the payment block.
            linieBon += newLine;
        }
        else{
            //daca nu avem nimic, inchidem cu E1
            linieBon += "#E1" + newLine;
            }
        pt.addToQueue(linieBon);

    }
    /**
     * Turns the value into a string of digits, using FloatUtils.convertToLong with the given
     * number of decimals.
     */
    private static String toScaledString(double number, int scale) {
        long input = FloatUtils.convertToLong(number, scale);
        return "" + input;
    }

    @Override
    public void printX() {
        // The X report is the single command "$FI".
        String command = "$FI"+newLine;
        pt.addToQueue(command);
    }

    @Override
    public void printZ() {
        // The Z report is the single command "$FN".
        String command = "$FN"+newLine;
        pt.addToQueue(command);
    }

    @Override
    public void forceTotal() {
    }
}
