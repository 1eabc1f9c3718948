/*
 * Builds the one-byte payload that cancels a receipt; buildData returns only the command code 0x3c
 * and takes no parameters.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class CancelReceipt extends Command{
	private static byte CMD = 0x3c;

	public CancelReceipt() {
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte[] res = new byte[1];
		res[0] = CMD;
		return res;
	}

}
