/*
 * Builds the payload for a line of free text on a fiscal receipt: the command code 0x36 followed
 * by the text's ASCII bytes.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales;

import java.io.Serializable;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class PrintFreeFiscalText extends Command implements Serializable {
	private static final long serialVersionUID = 2872825453895697865L;
	
	private static byte CMD = 0x36;
	private String text;

	public PrintFreeFiscalText(String text) {
		this.text = text;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		// The buffer is sized from the character count, so an empty text yields only the command
		// byte, and getAsciiCod is expected to return one byte per character.
		final int length = text.length() + 1;
		byte[] res = new byte[length];
		res[0] = CMD;

		byte[] textAux = Utils.getAsciiCod(text);
		System.arraycopy(textAux, 0, res, 1, textAux.length);

		return res;
	}

}
