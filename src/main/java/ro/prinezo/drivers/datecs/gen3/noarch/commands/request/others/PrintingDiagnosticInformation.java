package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Parameterless request: the data is only the command byte 0x47; the register prints its
 * diagnostics.
 */
public class PrintingDiagnosticInformation extends Command {

	private static byte CMD = 0x47;

	public PrintingDiagnosticInformation() {
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		return new byte[]{CMD};
	}
}
