/*
 * Request that prints one line of non-fiscal text, sending the stored text as ASCII bytes with no
 * separators.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.requests;

import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Request;

public final class NonFiscalText extends Request {
    private String text;

    public NonFiscalText(String text) {
        super(CMD_ENUM.PRINTING_OF_NON_FISCAL_TEXT);

        // Null or empty input is replaced by the literal "empty text"; longer input is cut to its
        // first 28 characters, so the data holds 1 to 28 bytes.
        this.text = text == null || text.length() <= 0 ?
            "empty text" : (text.length() > 28 ? text.substring(0, 28) : text);
    }

    protected final byte[] buildDataBytes() {
        final byte[] data = new byte[ this.text.length() ];
        BinaryUtils.copyAsciiBytes(this.text, 0, data, 0, this.text.length() );
        return data;
    }
}
