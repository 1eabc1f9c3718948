/*
 * Renders a sale as a plain-text receipt script framed by KARAT and END KARAT lines, then queues
 * it on the inherited pt. Each sale becomes one fixed-width product line and each payment one T
 * line. A fixed T line is added when payments are absent or fall short of the total. The inherited
 * onlineDecimalPlaces sets the price scale.
 */
package ro.ixsanix.ecr.activa;

import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.EcrUtils;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister
{


    /**
     * The whole script is built as one string before the single addToQueue call, so nothing is
     * queued if a sale or payment throws midway.
     */
    @Override
    public void printBonFiscal(Vector vecteur,double totalReceipt, Vector plati, TipPlata tipPlata, Vector discounturi,String oraPrintare,int order)
    {        
        String bon = "KARAT\n";
        for(EcrSale sale : (Vector<EcrSale>)vecteur)
        {            
            double pretDupaDiscount = sale.getPpuDupaDiscount();
            double quantity = sale.getQuantity();

            String pretProdus = EcrUtils.getPrice(8,onlineDecimalPlaces, pretDupaDiscount);            
            String numeProdus = sale.getProduct();
            // Cuts names longer than 16 characters to 16 and pads shorter ones with spaces, giving
            // a 16-character name field before uppercasing.
            if(numeProdus.length() > 16)
                numeProdus = numeProdus.substring(0,16);
            else
            {
                // facem padding daca este cazul
                if(numeProdus.length() < 16)
                {
                    String paddedString = numeProdus;
                    for(int i=numeProdus.length();i<16;i++)
                        paddedString = paddedString + " ";
                    numeProdus = paddedString;
                }
            }
            numeProdus = numeProdus.toUpperCase();
            String cantitate = EcrUtils.getPrice(9, 3, quantity);
            // Layout: '*', the name, eight spaces, an 8-character price, the decimal-place count
            // itself, a 9-character quantity with three decimals, then the VAT code.
            String linieBon = "*" + numeProdus + "        " + pretProdus + onlineDecimalPlaces + cantitate + sale.getCodTva();
            
            // daca codul de departamenteste vid, punem 0
            String departament = "" + sale.getDepartament();
            // A rejected department writes "00"; otherwise the department text is followed by '0',
            // so a one-character department also fills two characters.
            if(!Validators.correctString(departament))
            {
                linieBon = linieBon + "00";
            }
            else
            {                
                linieBon = linieBon + departament + "0";
            }
            bon = bon + linieBon;

            bon = bon + "\n";
        }
        // adaugam liniile corespunzatoare la plati : tip[Cod] suma
        // ex:
        //T0000010000ABCDEF
        // T0000030000CASHA6
        // dezavantajul este ca nu putem pune cine stie ce nume pe tip plati
        if(plati != null && plati.size() != 0)
        {
            double platiTotal = 0;
            for(EcrPlata pl : (Vector<EcrPlata>)plati)
            {
                bon = bon + "T";
                // Amounts are scaled by 1000 and rounded to the nearest unit: 1.0 becomes
                // "000001000" after padding to 9.
                int converted = (int)Math.round(pl.getSuma() * 1000);
                String suma =  UtilsNoarch.getStringMaxSize(9,converted + "" ,'0', true);
                bon = bon + suma;
                // Each T line holds a 9-digit amount, the payment's ECR mapping, then its type
                // name uppercased and fitted to 6 characters.
                bon = bon + pl.getEcrMapping();
                bon = bon + UtilsNoarch.getStringMaxSize(6,pl.getTipPlata().toUpperCase(),' ',false);
                bon = bon + "\n";
                platiTotal += pl.getSuma();
            }
            // Both sides are converted at two decimals before comparing; a shortfall appends a
            // fixed line in the same shape, a 9-digit amount, one mapping character and a
            // six-character name.
            if(FloatUtils.convertToLong(platiTotal, 2) < FloatUtils.convertToLong(totalReceipt, 2))
                bon = bon + "T0000010000ABCDEF\n";
        }
        else
        {
            // fara plati? nu stiu de ce, dar pun un T cu abcdef ;)
            bon = bon + "T0000010000ABCDEF\n";
        }
        bon = bon + "END KARAT\n";
        pt.addToQueue(bon);
    }

    /**
     * Left empty, so calling it has no effect for this register.
     */
    @Override
    public void forceTotal()
    {

    }



}
