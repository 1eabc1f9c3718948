/*
 * Turns a sale into a newline-separated batch of semicolon-field lines for a cash register, using
 * settings that buildConfiguration reads from Properties. printBonFiscal writes one "1;" line per
 * sale, an optional "7;" discount line after it, and a "1;" line per comment. It then writes
 * either a lone "3" when there are no payments, or one "5;" line per payment plus one for any
 * unpaid or overpaid rest. The whole text is queued on the inherited pt, and forceTotal does
 * nothing here.
 */
package ro.ixsanix.ecr.elcom;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;

public class Generic extends AbstractCashRegister {

    /**
     * Sent unchanged as the third field of every sale line; the default is 1.
     */
    private int unitMeasure;
    /**
     * VAT code used when a sale's own code fails Validators.correctString.
     */
    private int defaultTva;
    /**
     * Decimal places used when payment amounts are converted to integers; the default is 2.
     */
    private int totalDecimalPlaces;
    private boolean forceTotalEnabled;
    private boolean paymentAsFloat = false;
    private boolean paymentReplaceDotWithComma = false;
    /**
     * When true, sale lines carry the undiscounted price and the difference goes into a separate
     * discount line.
     */
    private boolean discountPerLine = false;

    @Override
    public void buildConfiguration(Properties configLine) {
        super.buildConfiguration(configLine);
        // Each missing key falls back to its default; a non-numeric value makes parseInt throw.
        unitMeasure = Integer.parseInt(configLine.getProperty("unitateMasura", "1"));
        defaultTva = Integer.parseInt(configLine.getProperty("tvaDefault", "1"));
        forceTotalEnabled = Boolean.parseBoolean(configLine.getProperty("forceTotal", "false"));
        paymentAsFloat = Boolean.parseBoolean(configLine.getProperty("paymentAsFloat", "false"));
        paymentReplaceDotWithComma = Boolean.parseBoolean(configLine.getProperty("paymentReplaceDotWithComma", "false"));
        discountPerLine = Boolean.parseBoolean(configLine.getProperty("discountLaLinie", "false"));
        totalDecimalPlaces = Integer.parseInt(configLine.getProperty("totalDecimalPlaces", "2"));
    }

    @Override
    public void printBonFiscal(Vector bonVector, double totalBon, Vector platiBon, TipPlata tipPlata, Vector comments, String caserita, int luatLaLei) {
        String bon = "";
        // 10^onlineDecimalPlaces, e.g. 2 gives 100, so 12.34 is sent as 1234; the line price below
        // is rounded to the nearest unit.
        long decimalPlacesMultipl = 1;
        for (int dp = 0; dp < this.onlineDecimalPlaces; dp++) {
            decimalPlacesMultipl *= 10;
        }
        for (Iterator iter = bonVector.iterator(); iter.hasNext();) {
            EcrSale sala = (EcrSale) iter.next();
            String densumire = sala.getProduct();
            // Quantity and both prices are rounded to 2 decimals before use, so the discount check
            // below compares rounded values.
            double cantitate = FloatUtils.roundDouble(sala.getQuantity(), 2);
            double pretOriginal = FloatUtils.roundDouble(sala.getPpuOriginal(), 2);
            double pretTransmis = FloatUtils.roundDouble(sala.getPpuDupaDiscount(), 2);
            // With 2 decimal places, a 10.00 price discounted to 8.50 is sent as 1000 when
            // discountPerLine is on and as 850 otherwise.
            long pret = Math.round(decimalPlacesMultipl * (discountPerLine ? pretOriginal : pretTransmis));
            String tva = "" + defaultTva;
            if (Validators.correctString(sala.getCodTva())) {
                tva = sala.getCodTva();
            }

            String linieProd = "";
            linieProd += "1;";
            linieProd += densumire;
            linieProd += ";";
            linieProd += unitMeasure;
            linieProd += ";";
            linieProd += sala.getDepartament();
            linieProd += ";";
            linieProd += tva;
            linieProd += ";";

            linieProd += pret;

            linieProd += ";";
            // Quantity is scaled to thousandths before formatting, e.g. 1.5 becomes 1500.
            linieProd += Utils.getString3Decimals(cantitate * 1000);
            linieProd += ";0;1";
            bon += linieProd;
            bon += "\n";

            // Continuing the example, diff is 1000 - 850 = 150 with flag 1; if the transmitted
            // price were higher, the flag becomes 0 and diff is still positive.
            if (pretOriginal != pretTransmis && discountPerLine) {
                long pretOriginalInt = Math.round(decimalPlacesMultipl * pretOriginal);
                long pretTransmisInt = Math.round(decimalPlacesMultipl * pretTransmis);
                long diff = 0;
                String minus = "1";
                if (pretOriginal > pretTransmis) {
                    diff = pretOriginalInt - pretTransmisInt;
                }
                else {
                    diff = pretTransmisInt - pretOriginalInt;
                    minus = "0";
                }
                String linieDiscount = "7;" + minus + ";0;1;0;" + diff + ";1";
                bon += linieDiscount;
                bon += "\n";
            }
        }

        for (int i = 0; i < comments.size(); i++) {
            String linie = (String) comments.elementAt(i);
            // The text is uppercased and stored before validation; a line that fails validation is
            // printed as a single asterisk.
            if (!Validators.correctString(linie = linie.toUpperCase())) {
                linie = "*";
            }

            linie = "1;" + linie + ";8;1;1;100;1000;0;1";
            bon += linie;
            bon += "\n";
        }

        // With no payments only the "3" line is added, whatever forceTotal says.
        if (platiBon == null || platiBon.size() == 0) {
            bon += "3";
            bon += "\n";
        }
        else {
            double sumaPlatita = 0;
            for (Iterator iter = platiBon.iterator(); iter.hasNext();) {
                EcrPlata plataBon = (EcrPlata) iter.next();
                // Each amount is rounded to 2 decimals first, then written either as an integer
                // via totalDecimalPlaces or as a 2-decimal string, optionally with a comma as
                // separator.
                String sumaTotalPlatita = "" + FloatUtils.roundDouble(plataBon.getSuma(), 2);
                if (paymentAsFloat == false) {
                    long sumaTotalPlatitaInt = FloatUtils.convertToLong(Double.parseDouble(sumaTotalPlatita), this.totalDecimalPlaces);
                    sumaTotalPlatita = "" + sumaTotalPlatitaInt;
                }
                else {
                    sumaTotalPlatita = Utils.getString2DecimalsNoTrunc(Double.parseDouble(sumaTotalPlatita));
                }
                if (paymentReplaceDotWithComma) {
                    sumaTotalPlatita = sumaTotalPlatita.replaceAll("\\.", ",");
                }
                // The payment's own ECR mapping becomes the third field.
                String codPlata = plataBon.getEcrMapping();
                bon += "5;" + sumaTotalPlatita + ";" + codPlata + ";0;\n";
                // The unrounded amounts are summed, so the gap check below uses the original
                // values.
                sumaPlatita += plataBon.getSuma();
            }
            // Any gap between paid and total is sent as an extra payment of tipPlata; overpayment
            // makes this amount negative. It is rounded and scaled by totalDecimalPlaces like the
            // other payments.
            if (!Utils.isValueZero(sumaPlatita - totalBon)) {
                double restDePlata = FloatUtils.roundDouble(totalBon - sumaPlatita, this.totalDecimalPlaces);
                String sumaTotalPlatita;
                if (paymentAsFloat == false) {
                    sumaTotalPlatita = "" + FloatUtils.convertToLong(restDePlata, this.totalDecimalPlaces);
                }
                else {
                    sumaTotalPlatita = Utils.getString2DecimalsNoTrunc(restDePlata);
                }
                if (paymentReplaceDotWithComma) {
                    sumaTotalPlatita = sumaTotalPlatita.replaceAll("\\.", ",");
                }
                // A null tipPlata falls back to mapping "1".
                bon += "5;" + sumaTotalPlatita + ";" + (tipPlata != null ? tipPlata.getEcrMapping() : "1") + ";0;\n";
            }
            // In this branch the "3" line follows the payments only when forceTotal is configured.
            if (forceTotalEnabled) {
                bon += "3\n";
            }
        }
        pt.addToQueue(bon);
    }

    @Override
    public void forceTotal() {
    }
}
