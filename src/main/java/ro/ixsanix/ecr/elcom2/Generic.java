/*
 * Turns a receipt into semicolon-delimited records and queues them on pt as one string.
 * buildConfiguration runs first and sets the unit and default VAT code that every product record
 * uses. printBonFiscal writes one "1;" record per sale, one "5;" record per payment, then the
 * closing "3". Prices and integer payment amounts share one scale derived from
 * onlineDecimalPlaces.
 */
package ro.ixsanix.ecr.elcom2;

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

/**
 * Earlier variant: CRLF line endings, no per-line discount records, and a receipt that always ends
 * with "3".
 */
@Deprecated
public class Generic extends AbstractCashRegister {

    /**
     * Filled by buildConfiguration and written into every product record; the key defaults to 1
     * when missing.
     */
    private int unitMeasure;
    private int defaultTva;
    private boolean paymentAsFloat = false;
    private boolean paymentReplaceDotWithComma = false;

    @Override
    public void buildConfiguration(Properties configLine) {
        super.buildConfiguration(configLine);
        // A missing key falls back to "1"; a non-numeric value makes parseInt throw
        // NumberFormatException.
        unitMeasure = Integer.parseInt(configLine.getProperty("unitateMasura", "1"));
        defaultTva = Integer.parseInt(configLine.getProperty("tvaDefault", "1"));
        paymentAsFloat = Boolean.parseBoolean(configLine.getProperty("paymentAsFloat", "false"));
        paymentReplaceDotWithComma = Boolean.parseBoolean(configLine.getProperty("paymentReplaceDotWithComma", "false"));
    }

    @Override
    public void printBonFiscal(Vector bonVector, double totalBon, Vector platiBon, TipPlata tipPlata, Vector comments, String caserita, int luatLaLei) {
        String bon = "";
        // Becomes 10^onlineDecimalPlaces, e.g. 2 gives 100, and scales both line prices and
        // integer payment amounts.
        long decimalPlacesMultipl = 1;
        for (int dp = 0; dp < this.onlineDecimalPlaces; dp++) {
            decimalPlacesMultipl *= 10;
        }
        for (Iterator iter = bonVector.iterator(); iter.hasNext();) {
            EcrSale sala = (EcrSale) iter.next();
            String densumire = sala.getProduct();
            double cantitate = FloatUtils.roundDouble(sala.getQuantity(), 2);
            double pretDupaDiscount = FloatUtils.roundDouble(sala.getPpuDupaDiscount(), 2);
            // Only the discounted price is sent, scaled and rounded to the nearest unit; e.g.
            // 12.34 with multiplier 100 gives 1234.
            long pret = Math.round(decimalPlacesMultipl * pretDupaDiscount);
            String tva = "" + defaultTva;
            // A valid per-sale VAT code replaces the configured default.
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
            // Quantity is sent in thousandths, so 1.5 is passed as 1500.
            linieProd += Utils.getString3Decimals(cantitate * 1000);
            linieProd += ";0;1";
            bon += linieProd;
            bon += "\r\n";
        }

        // platiBon must be non-null here; an empty list sends no payment records.
        for (Iterator iter = platiBon.iterator(); iter.hasNext();) {
            EcrPlata plataBon = (EcrPlata) iter.next();
            // The amount is rounded to 2 decimals and turned into text first; each branch below
            // parses that text back.
            String sumaTotalPlatita = "" + FloatUtils.roundDouble(plataBon.getSuma(), 2);
            if (paymentAsFloat == false) {
                // Scaled by 10^onlineDecimalPlaces and rounded to the nearest unit.
                long sumaTotalPlatitaInt = Math.round(decimalPlacesMultipl * Double.parseDouble(sumaTotalPlatita));
                sumaTotalPlatita = "" + sumaTotalPlatitaInt;
            }
            else {
                sumaTotalPlatita = Utils.getString2DecimalsNoTrunc(Double.parseDouble(sumaTotalPlatita));
            }
            if (paymentReplaceDotWithComma) {
                // The dot is escaped because replaceAll takes a regular expression.
                sumaTotalPlatita = sumaTotalPlatita.replaceAll("\\.", ",");
            }
            String codPlata = plataBon.getEcrMapping();
            // Unlike the elcom variant, the record carries a trailing 0 field.
            bon += "5;" + sumaTotalPlatita + ";" + codPlata + ";0;0\r\n";
        }
        // The closing record is always sent, whatever the payments.
        bon += "3\r\n";
        // The whole receipt goes to the queue in one call, so its records stay together.
        pt.addToQueue(bon);
    }

    @Override
    public void forceTotal() {
    }
}
