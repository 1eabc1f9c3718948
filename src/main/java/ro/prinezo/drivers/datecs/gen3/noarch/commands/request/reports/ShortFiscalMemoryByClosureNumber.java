/*
 * Builds a request naming a range of closure numbers as comma-separated decimal text after command
 * byte 0x5F.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class ShortFiscalMemoryByClosureNumber extends Command {

	protected byte CMD = 0X5F;
	private int start;
	private int end;
	
	public ShortFiscalMemoryByClosureNumber(int start, int end) {
		super();
		this.start = start;
		this.end = end;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte[] startBytes = Utils.getAsciiCod(String.valueOf(start));
		byte[] endBytes = Utils.getAsciiCod(String.valueOf(end));
		byte[] data = new byte[2 + startBytes.length + endBytes.length];
		data[0] = CMD;
		System.arraycopy(startBytes, 0, data, 1, startBytes.length);
		data[1 + startBytes.length] = ',';
		// The end number is copied to the tail. For (1, 25), "1" sits at 1, the comma at 2 and
		// "25" at 3–4, for 5 bytes.
		System.arraycopy(endBytes, 0, data, data.length - endBytes.length, endBytes.length);
		return data;
	}
	
}
