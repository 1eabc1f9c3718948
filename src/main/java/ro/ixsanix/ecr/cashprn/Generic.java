/*
 * Turns a receipt into lines that each invoke the cashprn command with semicolon-separated
 * arguments, and queues them all in one `addToQueue` call. `buildConfiguration` should run first;
 * until it does, the port is 1, the decimal position is 2 and the command prefix is empty.
 * `printBonFiscal` checks that every payment has a mapping, writes one type-1 line per sale, one
 * type-2 line per non-blank message and a closing type-0 line. Payment amounts are only checked,
 * never written.
 */
package ro.ixsanix.ecr.cashprn;

import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

/**
 * Generic format for cashprn
 */
public class Generic extends AbstractCashRegister {

    private int ecrPort = 1;
    private int decimalPointPosition = 2;
    private String cashPrnCommand = "";

    public Generic() {
    }

    @Override
    public void buildConfiguration(Properties properties) {
        super.buildConfiguration(properties);
        // Integer.parseInt throws on a non-numeric value. Once configured, a missing
        // decimalPointPosition stays 2, matching the two-decimal price format.
        ecrPort = Integer.parseInt(properties.getProperty("ecrPort", "1"));
        // A space is appended to any configured value, so arguments are always separated from the
        // command. The default becomes "cashprn" followed by two spaces.
        cashPrnCommand = properties.getProperty("cashPrnCommand", "cashprn ") + " ";
        decimalPointPosition = Integer.parseInt(properties.getProperty("decimalPointPosition", "2"));
    }

    @Override
    public void printBonFiscal(Vector<EcrSale> sales, double ecrTotal, Vector<EcrPlata> payments, TipPlata tipPlata,
            Vector<String> tableMessages, String comment, int fiscalInvoice) {

        //toate platile trebuie sa aiba setat ecr mapping
        for (EcrPlata plata : payments) {
            // One payment without a mapping aborts the whole receipt before any line is built. An
            // empty payment list passes.
            if (Validators.correctString(plata.getEcrMapping())) {
                //in ordine
            } else {
                Logger.logWarning(this, "Tipul de plata : " + plata.getTipPlata() + " nu are setat ecr mapping.");
                return;
            }
        }

        String ecr_content = "";
        EcrSale sale;
        for (int i = 0; i < sales.size(); i++) {
            sale = sales.elementAt(i);

            // The decimal point is removed, so 12.50 is sent as "1250". decimalPointPosition tells
            // the device where the point belongs.
            String pret = Utils.getString2DecimalsNoTrunc(sale.getPpuDupaDiscount());
            pret = pret.replace(".", ""); //eliminam punctul

            int maxProdName = 12;
            String prodName = sale.getProduct();
            prodName = UtilsNoarch.getStringMaxSize(maxProdName, prodName, ' ', false);

            // The argument order is: line type 1, port, 1, product code, department, name (width
            // 12), quantity with 3 decimals, price, discount, decimal position, row-2 position and
            // VAT code.
            String strLine = cashPrnCommand;
            strLine += "1" + ";";
            strLine += ecrPort + ";";
            strLine += "1" + ";";
            strLine += sale.getCod() + ";";
            strLine += sale.getDepartament() + ";";
            strLine += prodName + ";";
            strLine += Utils.getString3DecimalsNoTrunc(sale.getQuantity()) + ";";
            strLine += pret + ";";
            strLine += "0" + ";"; //discount procentual
            strLine += decimalPointPosition + ";";
            strLine += "1" + ";"; //pozitida pe randul 2
            strLine += sale.getCodTva();

            ecr_content += strLine + "\r\n";
        }

        String strLine;
        String mess;
        for (int i = 0; i < tableMessages.size(); i++) {
            mess = tableMessages.elementAt(i);
            // Blank messages are skipped; each kept message goes through getStringMaxSize with
            // width 16.
            if (Validators.correctString(mess)) {
                strLine = cashPrnCommand;
                strLine += "2" + ";";
                strLine += ecrPort + ";";
                strLine += "1" + ";";
                mess = UtilsNoarch.getStringMaxSize(16, mess, ' ', false);
                strLine += mess;
                ecr_content += strLine + "\r\n";
            }
        }
        // The closing "0;port;1" line is added even when there are no sales or messages.
        String strLine2 = cashPrnCommand;
        strLine2 += "0" + ";";
        strLine2 += ecrPort + ";";
        strLine2 += "1";
        ecr_content += strLine2 + "\r\n";
        Logger.logDebugVerbose(this, "Content bon fiscal : " + ecr_content);
        pt.addToQueue(ecr_content);
    }

    @Override
    public void forceTotal() {
    }

    @Override
    public boolean multiplePaymentTypesSupported() {
        return false; //multiple : cash, ...
    }
}
