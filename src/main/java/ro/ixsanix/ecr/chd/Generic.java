/*
 * Builds key = value command lines (SALE and TENDER) for a receipt and queues them in a single
 * `addToQueue` call. `buildConfiguration` reads the forceTotal flag, and `printBonFiscal` uses it
 * to decide whether a bare TENDER follows explicit payment lines. Sales become one SALE line each,
 * with the name in double quotes.
 */
package ro.ixsanix.ecr.chd;

import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister {

    private boolean forceTotalEnabled;

    @Override
    public void buildConfiguration(Properties properties) {
        super.buildConfiguration(properties);
        // A missing value, or any value other than "true" in any letter case, leaves the flag
        // false.
        forceTotalEnabled = Boolean.parseBoolean(properties.getProperty("forceTotal", "false"));
    }

    @Override
    public void printBonFiscal(Vector sales, double ecrTotal, Vector payments, TipPlata tipPlata,
            Vector tableMessages, String comment, int fiscalInvoice) {

        String ecr_content = "";
        EcrSale sale;
        for (int i = 0; i < sales.size(); i++) {
            sale = (EcrSale) sales.elementAt(i);

            String line;
            int maxProdName = 18;
            String prodName = sale.getProduct();
            // This class passes a null fill character, where the other formats pad with spaces.
            prodName = UtilsNoarch.getStringMaxSize(maxProdName, prodName, null, false);

            // The price is formatted with getString2Decimals and the quantity with
            // getString3Decimals, not the NoTrunc variants used for tender amounts.
            line = "SALE: DEPTNR = " + sale.getDepartament()
                    + "; PRICE = " + Utils.getString2Decimals(sale.getPpuDupaDiscount())
                    + "; QNTY = " + Utils.getString3Decimals(sale.getQuantity())
                    + "; NAME = \"" + prodName + "\"" + "\r\n";

            ecr_content += line;
        }

        // With no payment list, one bare TENDER line settles the whole receipt.
        if (payments == null || payments.size() == 0) {
            //plata integrala
            ecr_content += "TENDER" + "\r\n";
        } else {
            EcrPlata ecrPlata;
            for (int i = 0; i < payments.size(); i++) {
                ecrPlata = (EcrPlata) payments.elementAt(i);
                // Each payment is named by its mapping. The amounts are not checked against
                // ecrTotal.
                String line = "TENDER: NAME = " + ecrPlata.getEcrMapping() + "; "
                        + "AMOUNT = " + Utils.getString2DecimalsNoTrunc(ecrPlata.getSuma()) + "\r\n";
                ecr_content += line;
            }
            // With forceTotal set, a bare TENDER is added after the explicit payments.
            if (forceTotalEnabled) {
                ecr_content += "TENDER" + "\r\n";
            }
        }
        pt.addToQueue(ecr_content);
    }

    /**
     * This method does nothing; the forceTotal flag only affects printBonFiscal.
     */
    @Override
    public void forceTotal() {
    }
}
