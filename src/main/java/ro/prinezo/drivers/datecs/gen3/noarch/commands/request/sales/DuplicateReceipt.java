/*
 * Builds the duplicate-receipt request; the constructor stores a duplicate count, and buildData
 * emits only the command code 0x6d as a one-byte payload.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class DuplicateReceipt extends Command{
	private static byte CMD = 0x6d;
	private byte numberOfDuplicates;
	
	public DuplicateReceipt(byte numberOfDuplicates){
		this.numberOfDuplicates = numberOfDuplicates;
		getBytes(0);
	}
	@Override
	protected byte[] buildData() {
		return new byte[]{CMD};
	}
}
