package ro.ixsanix.ecr.incotex.noarch.messages;

import ro.ixsanix.ecr.incotex.noarch.Utils;
import ro.prinezo.utils.noarch.Formatters;

public class IncotexMessagePayment extends IncotexMessage {
	/**
	 * Total: TAB, codul platii (P numerar, N card, C tichet; fara cod, numerar) si suma.
	 */
	public IncotexMessagePayment(String code, double amount) {
		super(0x35, "\t" + Utils.getStringMaxSize(1, code, null, false) + Formatters.NUMBER_2DECIMALS_NO_TRUNC.format(amount));
	}
}
