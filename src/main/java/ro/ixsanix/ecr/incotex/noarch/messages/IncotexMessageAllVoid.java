package ro.ixsanix.ecr.incotex.noarch.messages;

public class IncotexMessageAllVoid extends IncotexMessage {
	/**
	 * Anuleaza bonul fiscal deschis.
	 */
	public IncotexMessageAllVoid() {
		super(0x3C, "");
	}
}
