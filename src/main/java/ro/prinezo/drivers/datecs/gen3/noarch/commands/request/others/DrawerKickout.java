/*
 * Builds a request made of command byte 0x6A followed by the millisecond value as decimal text, so
 * 500 becomes the bytes for "500".
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class DrawerKickout extends Command {
	
	/**
	 * Instance field initializers run before the constructor body, so CMD is already set when
	 * getBytes(0) is called.
	 */
	private byte CMD = (byte) 0x6A;
	private int milisec;
	
	public DrawerKickout(int milisec) {
		super();
		this.milisec = milisec;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte[] milisecBytes = Utils.getAsciiCod(String.valueOf(milisec));
		byte[] data = new byte[milisecBytes.length + 1];
		data[0] = CMD;
		System.arraycopy(milisecBytes, 0, data, 1, milisecBytes.length);
		return data;
	}

}
