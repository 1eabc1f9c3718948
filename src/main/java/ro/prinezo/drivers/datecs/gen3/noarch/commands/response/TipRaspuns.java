package ro.prinezo.drivers.datecs.gen3.noarch.commands.response;

/**
 * Base of the parsed replies. Response.buildResponse sets the type (1 to 15) by the reply's
 * command code, and ProtocolThread dispatches on it.
 */
public class TipRaspuns {

	private int tipRaspuns;

	public int getTipRaspuns() {
		return tipRaspuns;
	}

	public void setTipRaspuns(int tipRaspuns) {
		this.tipRaspuns = tipRaspuns;
	}
}
