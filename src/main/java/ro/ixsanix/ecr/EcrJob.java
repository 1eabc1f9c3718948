package ro.ixsanix.ecr;

/**
 * One job of the printing thread: the text written into the register's input file.
 */
public class EcrJob {

	private String text;

	public EcrJob(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
