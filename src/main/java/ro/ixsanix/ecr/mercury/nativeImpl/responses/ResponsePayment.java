/*
 * Splits the payment reply into a one-character code and a numeric amount, both parsed once in the
 * constructor.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.responses;

import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Response;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;

public class ResponsePayment extends Response {
    private char code;
    private double amount;

    public ResponsePayment( byte[] bytes ) {
        super( CMD_ENUM.PAYMENT, bytes );
        String subString = new String( getDataBlock() );
        // The data block must hold at least one character, otherwise charAt(0) throws. Everything
        // after the first character is the amount, which stays 0.0 when Validators.correctDouble
        // rejects it.
        code = subString.charAt( 0 );
        if( Validators.correctDouble( subString = subString.substring( 1, subString.length() ) ) ) {
            amount = Utils.parseDouble( subString );
        }
    }

    public String getCode() {
        // Returns the code wrapped in single quotes for display, not the bare char.
        return "'" + code + "'";
    }

    public double getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "\n\t" ).append( getClass().getSimpleName() ).append( " {" );
        builder.append( "\n\t\tcode=" ).append( getCode() );
        builder.append( "\n\t\tamount=" ).append( getAmount() );
        builder.append( "\n\t\tstatus=" ).append( getStatus() );
        builder.append( "\n\t}" );
        return builder.toString();
    }
}
