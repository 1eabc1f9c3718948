package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports;

import java.util.Date;
import java.util.HashMap;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class TaxRatesDruingPeriodResponse extends TipRaspuns {

    /**
     * [1 –1] – Report status:
     * •”0” – the report is done, but empty .
     * •”1” - There was taken off the line (supplements are also included);
     * •”2” - There were other operation except the start of new day or the
     * taking off the line;
     * •”3” - There was taking off the line and other operations.
     * [2 –3] Tax rates A. In the case that taxing group A is a disabled –and it is
     * not administratively set, the first tax rate will not be enabled – “DT”.
     * [. . . ]
     * [. . . ]
     * [23 –8] –Entered date
     * [31 –CRC
     */
    private char statusRaport;
    private HashMap<Character, Byte> taxRates = new HashMap<Character, Byte>();
    private Date dateEnterend;

    public TaxRatesDruingPeriodResponse(String[] fields) {
        super();
        parseFields(fields);

    }

    private void parseFields(String[] fields) {
        if (fields.length > 0) {
            // The first field carries the status in its first character and tax rate A in the
            // rest. For example, "118" gives status '1' and rate 18.
            statusRaport = fields[0].charAt(0);
            // A single field yields only the status, with no rates and a null date.
            if (fields.length > 1) {
                char[] allTaxType = Utils.getAllTaxType();
                // Byte.valueOf limits every rate to -128..127.
                Byte tax = Byte.valueOf(fields[0].substring(1));
                taxRates.put(allTaxType[0], tax);
                // Letters 1 up to length - 3 come from fields[i] at the same index, so the last
                // two letters of allTaxType get no entry. "DT", a disabled group, is stored as 0
                // in any letter case.
                for (int i = 1; i < allTaxType.length - 2; i++) {
                    if (fields[i].equalsIgnoreCase("DT")) {
                        taxRates.put(allTaxType[i], (byte) 0);
                    } else {
                        tax = Byte.valueOf(fields[i]);
                        taxRates.put(allTaxType[i], tax);
                    }
                }
                // The date always comes from the last field, however many rate fields precede it.
                dateEnterend = Utils.convertStringtoDate(fields[fields.length - 1]);
            }

        }
    }

    public char getStatusRaport() {
        return statusRaport;
    }

    public HashMap<Character, Byte> getTaxRates() {
        return taxRates;
    }

    public Date getDateEnterend() {
        return dateEnterend;
    }
}
