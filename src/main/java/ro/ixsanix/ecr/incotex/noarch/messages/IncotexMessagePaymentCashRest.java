package ro.ixsanix.ecr.incotex.noarch.messages;

public class IncotexMessagePaymentCashRest extends IncotexMessage {
	/**
	 * Total fara suma: restul de plata se plateste in numerar.
	 */
	public IncotexMessagePaymentCashRest() {
		super(0x35, "\t");
	}
}
