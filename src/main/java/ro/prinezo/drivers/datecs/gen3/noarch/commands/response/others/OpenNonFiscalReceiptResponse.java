/*
 * Parses the first reply field as the count of all receipts in fiscal memory; an empty array
 * leaves it zero.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class OpenNonFiscalReceiptResponse extends TipRaspuns {
    /**
     * [4 -8] - number of all receipts in the fiscal memory
     */
    private int nrAllReceipts;

    public OpenNonFiscalReceiptResponse(String[] fields) {
        super();
        if (fields.length > 0) {
            nrAllReceipts = Integer.parseInt(fields[0]);
        }
    }

    public int getNrAllReceipts() {
        return nrAllReceipts;
    }

    /**
     * Returns 0 whatever the reply held.
     */
    public byte getErrorCode() {
        return 0;
    }
}
