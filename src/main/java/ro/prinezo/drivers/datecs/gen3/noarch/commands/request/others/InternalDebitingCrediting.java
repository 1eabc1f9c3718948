/*
 * Builds a request made of command byte 0x46 followed by the amount as text, then calls
 * getBytes(0) from the constructor.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class InternalDebitingCrediting extends Command {

	private byte CMD = (byte) 0x46;
	private double amount;
	public InternalDebitingCrediting(double amount) {
		super();
		this.amount = amount;
		getBytes(0);
	}
	
	@Override
	protected byte[] buildData() {
		// String.valueOf on a double always adds a decimal part and may use exponent form: 10
		// becomes "10.0", 12.5 stays "12.5", and 1e7 becomes "1.0E7".
		byte[] amountBytes = Utils.getAsciiCod(String.valueOf(amount));
		byte[] data = new byte[amountBytes.length + 1];
		data[0] = CMD;
		System.arraycopy(amountBytes, 0, data, 1, amountBytes.length);
		return data;
	}

}
