/*
 * Parses the closing reply's first two fields as the count of all issued receipts and the count of
 * fiscal receipts.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class ClosingFiscalReceiptResponse extends TipRaspuns {

    /**
     * [4-8] –number of the all issued receipts/
     * [4- 8] –number of the all fiscal receipts
     */
    private int nrIssuedReceipt;
    private int nrFiscalReceipt;

    public ClosingFiscalReceiptResponse(String[] fields) {
        super();
        // A non-empty array needs at least two numeric fields; an empty one leaves both counts
        // zero.
        if (fields.length > 0) {
            nrIssuedReceipt = Integer.parseInt(fields[0]);
            nrFiscalReceipt = Integer.parseInt(fields[1]);
        }
    }

    public int getNrIssuedReceipt() {
        return nrIssuedReceipt;
    }

    public int getNrFiscalReceipt() {
        return nrFiscalReceipt;
    }
}
