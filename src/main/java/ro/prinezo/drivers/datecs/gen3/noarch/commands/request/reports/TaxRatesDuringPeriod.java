/*
 * Builds a request covering a period between two dates: command byte 0x32, then both dates
 * formatted with Utils.DATA_FORMAT and separated by a comma.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports;

import java.util.Date;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class TaxRatesDuringPeriod extends Command {
	
	private static byte CMD = 0X32;
	private Date start;
	private Date end;
	
	public TaxRatesDuringPeriod(Date start, Date end) {
		super();
		this.start = start;
		this.end = end;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		// The buffer is fixed at 14 bytes, leaving six for each date. The start goes at 1–6, the
		// comma at 7 and the end at 8–13.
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
