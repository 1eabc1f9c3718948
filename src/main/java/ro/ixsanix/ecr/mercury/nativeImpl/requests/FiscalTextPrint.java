/*
 * Request that prints one line of text inside a fiscal receipt, sending the text as ASCII bytes
 * with nothing added.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.requests;

import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Request;
import ro.ixsanix.utils.gui.Validators;

public final class FiscalTextPrint extends Request {

    private String text;

    public FiscalTextPrint(final String text) {
        super(CMD_ENUM.FISCAL_TEXT_PRINTING);

        this.text = text;
        // Text that Validators.correctString rejects is replaced by a single space, so the data is
        // never empty and the length check below never sees null.
        if (!Validators.correctString(this.text)) {
            this.text = " ";
        }
        // Text is cut to its first 28 characters.
        if (this.text.length() > 28) {
            this.text = this.text.substring(0, 28);
        }


    }

    protected final byte[] buildDataBytes() {
        final byte[] data = new byte[ this.text.length() ];
        BinaryUtils.copyAsciiBytes(this.text, 0, data, 0, this.text.length());
        return data;
    }



    public String toString() {
        return "\n\t\t" + this.getClass().getSimpleName() + " {" +
                " text='" + this.text + '\'' +
                " }";
    }


}
