/*
 * Decodes the fiscal receipt status reply into an open flag, an item count, the receipt total and
 * the amount paid. The constructor reads the comma-separated data block once, and the getters only
 * return the stored values.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.responses;

import java.util.StringTokenizer;

import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Response;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;

public final class ResponseFiscalReceiptStatus extends Response {
    private boolean isReceiptOpened;
    private int numberOfItems;
    private double total;
    private double paid;

    public ResponseFiscalReceiptStatus( byte[] bytes ) {
        super( CMD_ENUM.FISCAL_RECEIPT_STATUS, TYPE.PACKED, bytes );
        // Fields are filled in this order: open flag, item count, total, paid. Each absent token
        // leaves its field at false, 0 or 0.0, so a short reply still builds an object.
        StringTokenizer strt = new StringTokenizer( new String( getDataBlock() ), "," );

        if( strt.hasMoreTokens() ) {
            // Only the exact token "0" means closed; any other text, such as "1" or " 0", counts
            // as opened.
            isReceiptOpened = !strt.nextToken().equals( "0" );
        }

        if( strt.hasMoreTokens() ) {
            numberOfItems = Integer.parseInt( strt.nextToken() );
        }

        if( strt.hasMoreTokens() ) {
            String tok = strt.nextToken();
            // A total or paid token that Validators.correctDouble rejects is skipped and keeps
            // 0.0, without moving the following token into its place.
            if( Validators.correctDouble( tok ) ) {
                total = Utils.parseDouble( tok );
            }
        }

        if( strt.hasMoreTokens() ) {
            String tok = strt.nextToken();
            if( Validators.correctDouble( tok ) ) {
                paid = Utils.parseDouble( tok );
            }
        }
    }

    public final boolean isReceiptOpened() {
        return isReceiptOpened;
    }

    public final int getNumberOfItems() {
        return numberOfItems;
    }

    public final double getTotal() {
        return total;
    }

    public final double getPaid() {
        return paid;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "\n\t" ).append( getClass().getSimpleName() ).append( " {" );
        builder.append( "\n\t\tisReceiptOpened=" ).append( isReceiptOpened );
        builder.append( "\n\t\tnumberOfItems=" ).append( numberOfItems );
        builder.append( "\n\t\ttotal=" ).append( total );
        builder.append( "\n\t\tpaid=" ).append( paid );
        builder.append( "\n\t\tstatus = " ).append( getStatus() );
        builder.append( "\n\t}" );
        return builder.toString();
    }
}
