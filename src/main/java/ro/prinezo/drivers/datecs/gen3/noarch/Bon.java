package ro.prinezo.drivers.datecs.gen3.noarch;

import java.io.Serializable;
import java.util.Vector;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * One job of the queue: the commands sent one after another to the register, under the key that
 * the feedback of the receipt is kept by. The type tells a receipt ("Comanda") from the reading of
 * its number ("Feedback").
 */
public class Bon implements Serializable {

	private static final long serialVersionUID = 2872825453895697866L;

	private String key;
	private String type;
	private Vector<Command> bonVector = new Vector<Command>();
	private int errorCount = 0;

	public Bon(String key, String type) {
		this.key = key;
		this.type = type;
	}

	public void addCommand(Command command) {
		bonVector.add(command);
	}

	public Vector<Command> getBonVector() {
		return bonVector;
	}

	public String getKey() {
		return key;
	}

	public void increaseErrCount() {
		errorCount++;
	}

	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * The bon and each of its commands start counting errors again from zero.
	 */
	public void clearErrors() {
		errorCount = 0;
		for (Command command : bonVector) {
			command.clearErrors();
		}
	}

	@Override
	public String toString() {
		return type + " " + key + " (erori " + errorCount + ") " + bonVector;
	}
}
