/*
 * Parses the reply to opening a fiscal receipt into two counters and derives a receipt id from the
 * second one. Parsing happens once in the constructor, and the getters and toString only read the
 * fields.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.responses;

import java.util.StringTokenizer;

import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Response;
import ro.ixsanix.utils.gui.Validators;

public class ResponseOpenFiscalReceipt extends Response {
    private int numberofFiscalAndNonFiscal;
    private int numberofFiscal;

    public ResponseOpenFiscalReceipt( byte[] bytes ) {
        super( CMD_ENUM.OPENING_A_FISCAL_RECEIPT, TYPE.PACKED, bytes );
        // Tokens are positional: the first fills numberofFiscalAndNonFiscal and the second fills
        // numberofFiscal. A missing or rejected token leaves its field at 0.
        StringTokenizer strt = new StringTokenizer( new String(getDataBlock()), "," );
        if( strt.hasMoreTokens() ) {
            String tok = strt.nextToken();
            if( Validators.correctInteger( tok ) ) {
                numberofFiscalAndNonFiscal = Integer.parseInt( tok );
            }
        }
        if( strt.hasMoreTokens() ) {
            String tok = strt.nextToken();
            if( Validators.correctInteger( tok ) ) {
                numberofFiscal = Integer.parseInt( tok );
            }
        }
    }

    public int getReceiptId() {
        // A second token of "41" gives 42, and a missing or rejected one gives 1.
        return numberofFiscal + 1;
    }

    public String getId() {
        // Appends "f", so id 42 becomes "42f".
        return getReceiptId() + "f";
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "\n\t" ).append( getClass().getSimpleName() ).append( " {" );
        builder.append( "\n\t\tnumberofFiscalAndNonFiscalReceipts=" ).append( numberofFiscalAndNonFiscal );
        builder.append( "\n\t\tnumberofFiscalReceipts=" ).append( numberofFiscal );
        builder.append( "\n\t\tid=" ).append( getReceiptId() );
        builder.append( "\n\t\tstatus=" ).append( getStatus() );
        builder.append( "\n\t}" );
        return builder.toString();
    }
}
