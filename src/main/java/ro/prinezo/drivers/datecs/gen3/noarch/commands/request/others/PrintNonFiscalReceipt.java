/*
 * Builds a request made of command byte 0x2A followed by the caller's text, passed through
 * Utils.getAsciiCod unchanged in content and without separators.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class PrintNonFiscalReceipt extends Command {
	
	private byte CMD = (byte) 0x2A;
	private String text;
	
	public PrintNonFiscalReceipt(String text) {
		super();
		this.text = text;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte[] textBytes = Utils.getAsciiCod(text);
		byte[] data = new byte[textBytes.length + 1];
		data[0] = CMD;
		System.arraycopy(textBytes, 0, data, 1, textBytes.length);
		return data;
	}

}
