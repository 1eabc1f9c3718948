/*
 * Sends a receipt by writing the sale items as a DBF table to onlineDirectory/onlineItemsFile,
 * then running an external executable in that directory and waiting for it to exit.
 * `printBonFiscal` defines a nine-column table, adds one record per sale, saves the file, and only
 * then builds and starts the command from systemPrefix and ecrExeFile. Running the executable
 * after the file is closed lets the program read a complete table. IOExceptions are logged rather
 * than thrown, and when ecrExeFile is not set the table is written but nothing is run.
 */
package ro.ixsanix.ecr.carat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.dbf.DBFField;
import ro.ixsanix.utils.dbf.DBFWriter;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;

public class Prima extends AbstractCashRegister {

    public Prima() {
    }

    @Override
    public void forceTotal() {
    }

    /**
     * Pentru Bonuri fiscale
     */
    @Override
    public void printBonFiscal(Vector sales, double ecrTotal, Vector payments, TipPlata tipPlata,
            Vector tableMessages, String comment, int fiscalInvoice) {

        // An IOException while building or saving the table is logged at the end, and the
        // executable is then not started.
        try {
            //00 Definire campuri in functie de obiectul de vanzare
            DBFField fields[] = new DBFField[9];

            // tip 67 = 'C' (caracter), 78 = 'N' (numeric)
            fields[0] = new DBFField();
            // DENUMIRE is 30 characters wide, which matches the padding applied to product names
            // below.
            fields[0].setName("DENUMIRE");
            fields[0].setDataType((byte) 67);
            fields[0].setFieldLength(30);

            fields[1] = new DBFField();
            // The quantity has 3 decimals, against 2 for the price and value columns.
            fields[1].setName("CANTITATE");
            fields[1].setDataType((byte) 78);
            fields[1].setFieldLength(7);
            fields[1].setDecimalCount(3);

            fields[2] = new DBFField();
            fields[2].setName("PRET");
            fields[2].setDataType((byte) 78);
            fields[2].setFieldLength(10);
            fields[2].setDecimalCount(2);

            fields[3] = new DBFField();
            fields[3].setName("VALOARE");
            fields[3].setDataType((byte) 78);
            fields[3].setFieldLength(12);
            fields[3].setDecimalCount(2);

            fields[4] = new DBFField();
            fields[4].setName("STATUS");
            fields[4].setDataType((byte) 78);
            fields[4].setFieldLength(1);
            fields[4].setDecimalCount(0);

            fields[5] = new DBFField();
            fields[5].setName("DEP");
            fields[5].setDataType((byte) 78);
            fields[5].setFieldLength(1);
            fields[5].setDecimalCount(0);

            fields[6] = new DBFField();
            // GRUP holds the payment code (the "codPlata" position in the layout comment below).
            fields[6].setName("GRUP");
            fields[6].setDataType((byte) 78);
            fields[6].setFieldLength(1);
            fields[6].setDecimalCount(0);

            fields[7] = new DBFField();
            fields[7].setName("BARCODE");
            fields[7].setDataType((byte) 78);
            fields[7].setFieldLength(13);
            fields[7].setDecimalCount(0);

            fields[8] = new DBFField();
            fields[8].setName("TVA");
            fields[8].setDataType((byte) 78);
            fields[8].setFieldLength(1);
            fields[8].setDecimalCount(0);

            // The field layout must be set on the writer before any record is added.
            DBFWriter writer = new DBFWriter(); // create a DBFWriter
            writer.setFields(fields); // set the field properties

            //@@0 denumire;cantitate;pret;valoare;status;departament;codPlata;codBare;TVA

            EcrSale sale;
            for (int i = 0; i < sales.size(); i++) {
                sale = (EcrSale) sales.elementAt(i);

                double cantitate = sale.getQuantity();
                double pret = sale.getPpuDupaDiscount();

                String prodName = sale.getProduct();
                String prodNameFinal = prodName;

                // Names become exactly 30 characters. A 35-character name keeps its first 30; a
                // 10-character name gets 20 spaces appended.
                if (prodName.length() > 30) {
                    prodNameFinal = prodName.substring(0, 30);
                } else if (prodName.length() < 30) {
                    prodNameFinal = prodName;
                    for (int q = prodName.length(); q < 30; q++) {
                        prodNameFinal += " ";
                    }
                }

                prodNameFinal = prodNameFinal.toUpperCase();

                // Only indices 0, 1, 2, 6 and 8 are filled. VALOARE, STATUS, DEP and BARCODE stay
                // null in every record.
                Object[] rowData = new Object[9];
                rowData[0] = prodNameFinal;
                rowData[1] = new Double(cantitate);
                rowData[2] = new Double(pret);

                // Only the first payment's code is used, and every record gets the same one.
                // Double.valueOf throws NumberFormatException on a non-numeric mapping, which the
                // IOException handlers do not catch.
                if (payments.size() > 0) {
                    EcrPlata plata1 = (EcrPlata) payments.elementAt(0);
                    rowData[6] = Double.valueOf(plata1.getEcrMapping());
                } else {
                    rowData[6] = Double.valueOf(tipPlata != null ? tipPlata.getEcrMapping() : "1"); //tipul de plata
                }

                // The sale's VAT code when it is a number, otherwise VAT code 1.
                rowData[8] = new Double(Validators.correctDouble(sale.getCodTva()) ? Double.parseDouble(sale.getCodTva()) : 1.0);

                writer.addRecord(rowData); // add it to the writer
            }

            // save it to disk
            File onlineItems = new File(onlineDirectory + File.separator + onlineItemsFile);
            FileOutputStream fos = new FileOutputStream(onlineItems);
            try {
                writer.write(fos);
            } finally {
                fos.close();
            }

            //--------------------------------------------------------------------------

            String ecrCommand = systemPrefix + " " + ecrExeFile;
            // This check comes after the table is saved, so with no executable configured the file
            // is still left on disk.
            if (!Validators.correctString(ecrExeFile)) {
                return;
            }
            File workDir = new File(onlineDirectory);

            Logger.logDebugVerbose(this, "Execut \"" + ecrCommand + "\" din directorul \"" + onlineDirectory + "\"");

            try {
                Process externalProcess = null;
                // exec splits the command string on whitespace. A null environment makes the child
                // inherit this process's environment.
                externalProcess = Runtime.getRuntime().exec(ecrCommand, null, workDir);
                // Both output streams are drained so the child does not stall when a pipe buffer
                // fills.
                Utils.discardStream(externalProcess.getInputStream());
                Utils.discardStream(externalProcess.getErrorStream());

                // returnCode stays 0 if waiting fails, so `waited` is what tells a real success
                // from a failed wait.
                int returnCode = 0;
                boolean waited = false;
                try {
                    // This blocks the caller until the executable exits. An interrupted wait
                    // is reported as a failure.
                    returnCode = externalProcess.waitFor();
                    waited = true;
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so callers further up can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    Logger.logException(this, e);
                } catch (Throwable t) {
                    Logger.logError(this, t);
                }

                String text = "Return status : " + returnCode;

                // Example: exit code 0 logs "Return status : 0 completed"; exit code 2 or an
                // interrupted wait logs " Failed.".
                if (waited && returnCode == 0) {
                    text += " completed";
                } else {
                    text += " Failed.";
                }
                Logger.logDebugVerbose(this, text);
            } catch (IOException ex) {
                Logger.logException(this, ex);
            }
        } catch (IOException e) {
            Logger.logException(this, e);
        }
    }

    @Override
    public boolean multiplePaymentTypesSupported() {
        // Each record carries a single payment code, so split payments cannot be expressed.
        return false; //multiple : cash, ...
    }
}
