/*
 * Parses the opening reply's first two fields as the count of all issued receipts and the count of
 * fiscal receipts.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class OpeningFiscalReceiptResponse extends TipRaspuns {

    /**
     * [4-8] –number of all issued receipts
     * •  [4- 8] –number of all fiscal receipts
     */
    private int nrAllIssuedReceipt;
    private int nrAllFiscalReceipt;

    public OpeningFiscalReceiptResponse(String[] fields) {
        super();
        // A non-empty array needs at least two numeric fields; an empty one leaves both counts
        // zero.
        if (fields.length > 0) {
            nrAllIssuedReceipt = Integer.parseInt(fields[0]);
            nrAllFiscalReceipt = Integer.parseInt(fields[1]);
        }
    }

    public int getNrAllIssuedReceipt() {
        return nrAllIssuedReceipt;
    }

    public int getNrAllFiscalReceipt() {
        return nrAllFiscalReceipt;
    }
}
