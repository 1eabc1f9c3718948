/*
 * Parses the register's date-and-time reply from the Response data block into a Date, once, in the
 * constructor.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.responses;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Response;

public class ResponseDateAndTimeOfTheEcr extends Response {
    private Date date;

    public ResponseDateAndTimeOfTheEcr( byte[] bytes ) {
        super( CMD_ENUM.DATE_AND_TIME_OF_THE_ECR, bytes );
        String substring = new String( getDataBlock() );
        try {
            // The data block has to match the day-month-two-digit-year, 24-hour pattern. On a
            // ParseException the stack trace is printed and date stays null, so callers of getDate
            // must handle null.
            date = new SimpleDateFormat( "dd-MM-yy HH:mm:ss" ).parse( substring );
        } catch( ParseException e ) {
            e.printStackTrace();
        }
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "\n\t" ).append( "ResponseDateAndTimeOfTheEcr" ).append( " {" );
        builder.append( "\n\t\tdate=" ).append( date );
        builder.append( "\n\t\tstatus=" ).append( getStatus() );
        builder.append( "\n\t}" );
        return builder.toString();
    }
}
