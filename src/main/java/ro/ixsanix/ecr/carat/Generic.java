/*
 * Builds plain-text command scripts for a fiscal printer and queues each one, whole, through the
 * inherited `pt` queue. In each script, fields are joined by '#' and every line ends with CRLF.
 * `printBonFiscal` writes a header, one sale line per item, payment lines, a receipt close and a
 * drawer-open command. `introduNumerar` writes the same header and one cash-in or cash-out line.
 * `addToQueue` is the last step of each method, so a failure while the string is being built
 * leaves nothing queued.
 */
package ro.ixsanix.ecr.carat;

import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister {

    private String lineSeparator = "\r\n";

    /**
     * Pentru Bonuri fiscale
     */
    @Override
    public void printBonFiscal(Vector sales, double ecrTotal, Vector payments, TipPlata tipPlata, Vector extraLines, String ecrFiscalLine, int ecrPagtVal) {
        // Both scripts this class queues start with the same "7000" header line.
        String content = "7000" + lineSeparator;
        EcrSale sale;
        for (int i = 0; i < sales.size(); i++) {
            sale = (EcrSale) sales.elementAt(i);
            String prodName = sale.getProduct();
            // The name goes through getStringMaxSize with width 22 and space fill before it is
            // joined into the '#' fields.
            prodName = UtilsNoarch.getStringMaxSize(22, prodName, ' ', false);
            String prodCode = sale.getCodTva();
            // The fields are the unit price after discount, then the quantity, both with two
            // decimals, then the VAT code as given.
            String line = "vanzaredupatext#" + prodName + "#" + Utils.getString2DecimalsNoTrunc(sale.getPpuDupaDiscount()) + "#" + Utils.getString2DecimalsNoTrunc(sale.getQuantity()) + "#" + prodCode + lineSeparator;
            content += line;
        }

        double totalPlatit = 0.0;
        // With no payment list, one payment line covers all of `ecrTotal`. It uses tipPlata's
        // mapping, or "1" when tipPlata is null.
        if (payments == null || payments.size() == 0) {
            //plata integrala
            String line = "plata#" + (tipPlata != null ? tipPlata.getEcrMapping() : "1") + "#" + Utils.getString2DecimalsNoTrunc(ecrTotal) + lineSeparator;
            content += line;
        } else {
            EcrPlata ecrPlata;
            for (int i = 0; i < payments.size(); i++) {
                ecrPlata = (EcrPlata) payments.elementAt(i);
                // A payment equal to tipPlata is not written here and is not added to totalPlatit,
                // so its share is paid by the remainder line below.
                if (ecrPlata.equals(tipPlata)) {
                    continue;
                }
                String line = "plata#" + ecrPlata.getEcrMapping() + "#" + Utils.getString2DecimalsNoTrunc(ecrPlata.getSuma()) + lineSeparator;
                content += line;
                totalPlatit += ecrPlata.getSuma();
            }
            // Example: total 100.00 with payments 60.00 (written) and 40.00 (skipped as tipPlata)
            // gives rest 40.00, written under tipPlata's mapping. If the payments cover or exceed
            // the total, no remainder line is written.
            double rest = ecrTotal - totalPlatit;
            if (Utils.isValueGreaterThanZero(rest)) {
                String line = "plata#" + (tipPlata != null ? tipPlata.getEcrMapping() : "1") + "#" + Utils.getString2DecimalsNoTrunc(rest) + lineSeparator;
                content += line;
            }
        }
        // The receipt is closed only after all payment lines; the drawer-open command follows it.
        String line = "inchidebon" + lineSeparator;
        content += line;

        //deschidere sertar	
        line = "deschidesertar" + lineSeparator;
        content += line;
        pt.addToQueue(content);
    }

    @Override
    public void forceTotal() {
    }

    /**
     * Pentru introducerea numerarului in casa. Daca suma este
     * negativa atunci este un scoatere servici
     */
    @Override
    public void introduNumerar(double suma) {
        // A zero amount returns before anything is queued.
        if (Utils.isValueZero(suma)) {
            //nu introducem 0 in casa
            return;
        }
        String content = "7000" + lineSeparator;
        String line;
        // The sign selects the command, and the amount is always sent as a positive value: -50
        // becomes "ScoatereServiciu#0#50.00".
        if (suma > 0) {
            line = "IntroducereServiciu#" + "0#" + Utils.getString2DecimalsNoTrunc(suma) + lineSeparator;
            content += line;
        } else {
            line = "ScoatereServiciu#" + "0#" + Utils.getString2DecimalsNoTrunc(-suma) + lineSeparator;
            content += line;
        }
        pt.addToQueue(content);
    }

    @Override
    public boolean multiplePaymentTypesSupported() {
        return true; //multiple : cash, ...
    }

    @Override
    public boolean numerarInputReady() {
        return true;
    }
}
