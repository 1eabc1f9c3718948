/*
 * Cuts the first reply field into a date and an hour, leaving both null for an empty array.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class ReadingDateResponse extends TipRaspuns {

    private String date;
    private String hour;

    public ReadingDateResponse(String[] fields) {
        super();
        if (fields.length > 0) {
            // Characters 0 to 7 form the date, index 8 is skipped, and the rest is the hour.
            date = fields[0].substring(0, 8);
            hour = fields[0].substring(9);
        }
    }

    public String getDate() {
        return date;
    }

    public String getHour() {
        return hour;
    }
}
