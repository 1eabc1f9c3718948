package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.dailyClosure;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Daily financial report with closure (Z): code 0x45, option '0'. The register answers with the
 * new closure number and the day's sums, then clears them.
 */
public class RaportZ extends Command {

	private static byte CMD = 0x45;

	public RaportZ() {
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		return new byte[]{CMD, '0'};
	}
}
