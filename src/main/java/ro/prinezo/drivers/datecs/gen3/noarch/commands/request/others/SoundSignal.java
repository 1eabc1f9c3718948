/*
 * Builds a request carrying a sound's frequency and duration as comma-separated decimal text after
 * command byte 0x50.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class SoundSignal extends Command {
	
	private byte CMD = (byte) 0x50;
	private int milisec;
	private int hetz;
	
	public SoundSignal(int milisec, int hertz) {
		super();
		this.milisec = milisec;
		this.hetz = hertz;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte[] milisecBytes = Utils.getAsciiCod(String.valueOf(milisec));
		byte[] hertzBytes = Utils.getAsciiCod(String.valueOf(hetz));
		byte[] data = new byte[hertzBytes.length + milisecBytes.length + 2];
		data[0] = CMD;
		// Hertz comes first, although the constructor takes milliseconds first. For (200, 1000),
		// "1000" fills 1–4, the comma sits at 5 and "200" fills 6–8, for 9 bytes.
		System.arraycopy(hertzBytes, 0, data, 1, hertzBytes.length);
		data[hertzBytes.length + 1] = ',';
		System.arraycopy(milisecBytes, 0, data, data.length - milisecBytes.length, milisecBytes.length);
		return data;
	}
}
