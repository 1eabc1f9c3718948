package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports;

import java.util.Date;

/**
 * The detailed fiscal memory report between two dates: the short report's layout under code 0x5E.
 */
public class DetailFiscalMemoryByClosureDate extends ShortFiscalMemoryByClosureDate {

    public DetailFiscalMemoryByClosureDate(Date start, Date end) {
        super(start, end);
        CMD = 0X5E;
    }
}
