package ro.ixsanix.ecr.incotex.noarch.messages;

public class IncotexMessageXReport extends IncotexMessage {
	/**
	 * Raportul zilnic fara golire (X).
	 */
	public IncotexMessageXReport() {
		super(0x45, "2");
	}
}
