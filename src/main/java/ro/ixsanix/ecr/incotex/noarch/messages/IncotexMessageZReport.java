package ro.ixsanix.ecr.incotex.noarch.messages;

public class IncotexMessageZReport extends IncotexMessage {
	/**
	 * Raportul zilnic cu golire (Z).
	 */
	public IncotexMessageZReport() {
		super(0x45, "0");
	}
}
