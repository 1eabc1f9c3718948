package ro.ixsanix.ecr.incotex.noarch.messages;

public class IncotexMessageOpenFiscalReceipt extends IncotexMessage {
	/**
	 * Deschide bonul fiscal: operator 1, parola 0000, casa 1.
	 */
	public IncotexMessageOpenFiscalReceipt() {
		super(0x30, "1,0000,1");
	}
}
