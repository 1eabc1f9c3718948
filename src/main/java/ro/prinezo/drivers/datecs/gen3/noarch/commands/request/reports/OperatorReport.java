/*
 * Builds a one-byte request holding only command byte 0x69, called through getBytes(0) with no
 * parameters stored.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class OperatorReport extends Command {
	
	private static byte CMD = 0X69;

	public OperatorReport() {
		super();
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte[] data = new byte[1];
		data[0] = CMD;
		return data;
	}

}
