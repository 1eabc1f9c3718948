package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Prints a separator line: the command byte 0x5C followed by the line type ('1', '2' or '3').
 */
public class SeparatorLine extends Command {

	private static byte CMD = 0x5C;
	private char type;

	public SeparatorLine(char type) {
		this.type = type;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		return new byte[]{CMD, (byte) type};
	}
}
