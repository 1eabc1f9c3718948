/*
 * Reads the number of the last printed document from the first reply field; an empty array leaves
 * it zero, and a non-numeric field throws NumberFormatException.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class LastDocumentPrinted extends TipRaspuns {
    /**
     * 7.3. Last Printed Document
     * [6-8] –Sequential Number The operator number/system status
     */
    private int lastDocNumber;

    public LastDocumentPrinted(String[] fields) {
        super();
        if (fields.length > 0) {
            lastDocNumber = Integer.parseInt(fields[0]);
        }
    }

    public int getLastDocNumber() {
        return lastDocNumber;
    }
}
