/*
 * Request that sets the device clock, sending the date as the text of a fixed day-month-year and
 * time pattern.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.requests;

import java.text.SimpleDateFormat;
import java.util.Date;

import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Request;

public final class DateAndTimeSetting extends Request {

    /**
     * The pattern always gives 17 characters: two-digit day, month, year, hour, minute and second,
     * plus separators.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy HH:mm:ss");

    private Date date;

    public DateAndTimeSetting(final Date date) {
        super(CMD_ENUM.DATE_AND_TIME_SETTING);

        this.setDate(date);
    }

    public final Date getDate() {
        return this.date;
    }

    private void setDate(final Date date) {
        // A null date means the moment this request is built, not the moment it is sent.
        this.date = date == null ? new Date() : date;
    }

    protected final byte[] buildDataBytes() {
        // getBytes uses the platform default charset; the formatted text is plain digits, dashes,
        // colons and a space.
        return formatter.format(this.date).getBytes();
    }

}
