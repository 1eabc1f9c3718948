package ro.ixsanix.ecr.incotex.noarch.messages;

public class IncotexMessageComment extends IncotexMessage {
	/**
	 * Text liber pe bonul fiscal deschis.
	 */
	public IncotexMessageComment(String text) {
		super(0x36, text);
	}
}
