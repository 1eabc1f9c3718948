/*
 * Parses the reply to opening a non-fiscal receipt, keeps only its first counter, and derives from
 * it an id with an "n" suffix.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.responses;

import java.util.StringTokenizer;

import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Response;
import ro.ixsanix.utils.gui.Validators;

public class ResponseOpenNonFiscalReceipt extends Response {
    private int numberofFiscalAndNonFiscal = 0;

    public ResponseOpenNonFiscalReceipt( byte[] bytes ) {
        super( CMD_ENUM.OPENING_A_NON_FISCAL_RECEIPT, TYPE.PACKED, bytes );
        // This slices the raw bytes directly instead of using the data block: it skips the first 2
        // bytes and drops the last 5. A reply shorter than 7 bytes therefore makes the String
        // constructor throw IndexOutOfBoundsException.
        StringTokenizer strt = new StringTokenizer( new String( bytes, 2, bytes.length - 7 ), "," );
        if( strt.hasMoreTokens() ) {
            String tok = strt.nextToken();
            if( Validators.correctInteger( tok ) ) {
                numberofFiscalAndNonFiscal = Integer.parseInt( tok );
            }
        }
    }

    public int getReceiptId() {
        // A first token of "17" gives 18 here and "18n" from getId; no usable token gives 1.
        return numberofFiscalAndNonFiscal + 1;
    }

    public String getId() {
        return getReceiptId() + "n";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "\n\t" ).append( "ResponseOpenNonFiscalReceipt" ).append( " {" );
        builder.append( "\n\t\tnumberofFiscalAndNonFiscalReceipts=" ).append( numberofFiscalAndNonFiscal );
        builder.append( ",\n\t\tid=" ).append( getReceiptId() );
        builder.append( ",\n\t\tstatus=" ).append( getStatus() );
        builder.append( "\n\t}" );
        return builder.toString();
    }
}
