package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Status request: the command byte 0x4A followed by the option byte.
 */
public class ReadingStatus extends Command {

	private static byte CMD = 0x4A;
	private byte option;

	public ReadingStatus(byte option) {
		this.option = option;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		return new byte[]{CMD, option};
	}
}
