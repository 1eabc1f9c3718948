package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Parameterless request: the data is only the command byte 0x3E. The answer is the register's date
 * and time, dd-MM-yy HH:mm:ss.
 */
public class ReadingDate extends Command {

	private static byte CMD = 0x3E;

	public ReadingDate() {
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		return new byte[]{CMD};
	}
}
