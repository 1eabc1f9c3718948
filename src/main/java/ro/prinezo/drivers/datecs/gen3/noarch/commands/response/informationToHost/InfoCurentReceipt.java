package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost;

import java.util.HashMap;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class InfoCurentReceipt extends TipRaspuns {
    /**
     * 7.1. Information and Current Receipt
     * [1-1] Possible return sale with negative sign
     * [2-11 –8] –Tax A–D 9-9 digits
     * [2-10] –Invoice opened
     * [2-4 –1] - The number of the next invoice (Number is included only if the
     fiscal receipt is not fiscal)
     */
    private boolean  posibleReturnSaleNegativeSign;
    private HashMap<Character, Double> taxValue = new HashMap<Character, Double>();
    private boolean invoiceOpened;
    private int nrNextInvoice;

    public InfoCurentReceipt(String[] fields) {
        super();
        parseFields(fields);
    }

    private void parseFields(String[] fields) {
        if (fields.length > 0) {
            String possible = fields[0];
            // A first field of "1" clears the flag; any other value sets it.
            if (possible.equalsIgnoreCase("1")) {
                posibleReturnSaleNegativeSign = false;
            } else {
                posibleReturnSaleNegativeSign = true;
            }
            // The last field is the next invoice number and the one before it is the
            // invoice-opened flag. Both are read from the end, so the number of tax fields in
            // between can vary.
            nrNextInvoice = Integer.parseInt(fields[fields.length - 1]);
            String invoice = fields[fields.length - 2];
            if (invoice.equalsIgnoreCase("1")) {
                invoiceOpened = true;
            } else {
                invoiceOpened = false;
            }
            char[] allTaxType = Utils.getAllTaxType();
            // Tax values run from fields[1] up to the last two fields, and field i maps to
            // allTaxType[i - 1]. With six fields, fields 1 to 3
            // fill letters 0 to 2.
            for (int i = 1; i < fields.length - 2; i++) {
                double taxValue = Double.parseDouble(fields[i]);
                this.taxValue.put(allTaxType[i - 1], taxValue);
            }
        }
    }

    public boolean isPosibleReturnSaleNegativeSign() {
        return posibleReturnSaleNegativeSign;
    }

    public HashMap<Character, Double> getTaxValue() {
        return taxValue;
    }

    public boolean isInvoiceOpened() {
        return invoiceOpened;
    }

    public int getNrNextInvoice() {
        return nrNextInvoice;
    }
}
