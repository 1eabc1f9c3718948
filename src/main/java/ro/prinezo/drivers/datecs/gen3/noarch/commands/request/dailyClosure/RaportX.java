package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.dailyClosure;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * Daily financial report without closure (X): code 0x45, option '2'. The register answers with the
 * closure number and the day's sums.
 */
public class RaportX extends Command {

	private static byte CMD = 0x45;

	public RaportX() {
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		return new byte[]{CMD, '2'};
	}
}
