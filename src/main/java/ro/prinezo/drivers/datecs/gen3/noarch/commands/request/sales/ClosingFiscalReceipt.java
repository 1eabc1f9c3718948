/*
 * Builds the payload that closes a fiscal receipt; buildData returns a single byte, the command
 * code 0x38, and takes no parameters.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class ClosingFiscalReceipt extends Command{
	private static byte CMD = 0x38;

	public ClosingFiscalReceipt() {
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte[] res = new byte[1];
		res[0] = CMD;
		return res;
	}

}
