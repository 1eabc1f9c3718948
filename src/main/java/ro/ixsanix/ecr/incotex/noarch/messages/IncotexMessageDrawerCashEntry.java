package ro.ixsanix.ecr.incotex.noarch.messages;

import ro.prinezo.utils.noarch.Formatters;

public class IncotexMessageDrawerCashEntry extends IncotexMessage {
	/**
	 * Introducere (+) sau scoatere (-) de numerar din sertar.
	 */
	public IncotexMessageDrawerCashEntry(double amount) {
		super(0x46, (amount > 0 ? "+" : "") + Formatters.NUMBER_2DECIMALS_NO_TRUNC.format(amount));
	}
}
