/*
 * Parses the first reply field as the count of all receipts in fiscal memory after a non-fiscal
 * receipt closes; an empty array leaves it zero.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class CloseNonFiscalReceiptResponse extends TipRaspuns {
    /**
     * [4 -8] - number of all receipts in the fiscal memory
     */
    private int nrOfAllReceipt;

    public CloseNonFiscalReceiptResponse(String[] fields) {
        super();
        if (fields.length > 0) {
            nrOfAllReceipt = Integer.parseInt(fields[0]);
        }
    }

    public int getNrOfAllReceipt() {
        return nrOfAllReceipt;
    }
}
