/*
 * Reads the first reply field as a byte error code, zero for an empty array; values outside -128
 * to 127 throw.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class ItemReportResponse extends TipRaspuns {
    /**
     * [3 -3] - error code
     */
    private byte errorCode;

    public ItemReportResponse(String[] fields) {
        super();
        if (fields.length > 0) {
            errorCode = Byte.parseByte(fields[0]);
        }
    }

    public byte getErrorCode() {
        return errorCode;
    }


}
