package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Parameterless request: the data is only the command byte 0x5A. The answer carries name,
 * firmware, checksum, serial and fiscal module numbers.
 */
public class DiagnosticInformation extends Command {

	private static byte CMD = 0x5A;

	public DiagnosticInformation() {
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		return new byte[]{CMD};
	}
}
