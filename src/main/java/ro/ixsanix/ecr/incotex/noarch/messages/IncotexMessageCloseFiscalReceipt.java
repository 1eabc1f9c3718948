/*
 * Builds command 0x38 with empty data, queued last in each fiscal receipt.
 */
package ro.ixsanix.ecr.incotex.noarch.messages;

public class IncotexMessageCloseFiscalReceipt extends IncotexMessage {
	/**
	 * Inchide bonul fiscal platit.
	 */
	public IncotexMessageCloseFiscalReceipt() {
		super(0x38, "");
	}
}
