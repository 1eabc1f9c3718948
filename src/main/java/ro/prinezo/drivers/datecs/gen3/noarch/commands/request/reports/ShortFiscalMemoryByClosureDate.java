/*
 * Builds a request naming a date range: command byte 0x4F, then both dates formatted with
 * Utils.DATA_FORMAT and separated by a comma.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports;

import java.util.Date;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class ShortFiscalMemoryByClosureDate extends Command {
    
	protected byte CMD = 0X4F;
    private Date start;
    private Date end;
    
    public ShortFiscalMemoryByClosureDate(Date start, Date end) {
        this.start = start;
        this.end = end;
        getBytes(0);
    }

    @Override
    protected byte[] buildData() {
    	// The fixed 14-byte layout leaves six bytes per date, with the start at 1–6, the comma at
    	// 7 and the end at 8–13. A shorter formatted date leaves zero bytes in its slot.
    	byte[] data = new byte[14];
    	data[0] = CMD;
    	String startStr = Utils.DATA_FORMAT.format(start);
    	byte[] asciiCod = Utils.getAsciiCod(startStr);
    	System.arraycopy(asciiCod, 0, data, 1, asciiCod.length);
    	data[7] = ',';
    	String endStr = Utils.DATA_FORMAT.format(end);
    	asciiCod = Utils.getAsciiCod(endStr);
    	System.arraycopy(asciiCod, 0, data, 8, asciiCod.length);
    	return data;
    }

}
