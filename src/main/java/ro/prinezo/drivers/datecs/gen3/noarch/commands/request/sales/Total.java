/*
 * Builds the total/payment payload: command code, optional first and second text lines joined by a
 * newline, then a tab. Only when an amount is given do the payment-mode character and the
 * formatted amount follow. auxLength tracks the index of the tab so that the pay mode can be
 * placed right after it.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales;

import java.io.Serializable;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class Total extends Command implements Serializable {
	private static byte CMD = 0x35;
	private String productLine1;
	private String productLine2;
	private char payMode;
	private Double sumAmount;

	public Total(String productLine1, String productLine2, char payMode,
			Double sumAmount) {
		this.productLine1 = productLine1;
		this.productLine2 = productLine2;
		this.payMode = payMode;
		this.sumAmount = sumAmount;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		// length starts by counting the command and tab bytes. auxLength starts at 1, the index
		// just after the command, and grows with the text lines until it is the tab's index.
		int length = 2;
		int auxLength = 1;

		if (productLine1 != null) {
			length += productLine1.length();
			auxLength += productLine1.length();
		}

		if (productLine2 != null) {
			int aux = productLine2.length() + 1; // 1 for 0xa
			length += aux;
			auxLength += aux;
		}

		byte[] aux = null;
		if (sumAmount != null) {
			length++; // 1 for char payMode
			aux = Utils.getAsciiCod(Utils.PRICE_FORMAT.format(sumAmount));
			length += aux.length;
		}

		byte[] res = new byte[length];
		res[0] = CMD;

		if (productLine1 != null) {
			byte[] productLine1_aux = Utils.getAsciiCod(productLine1);
			System.arraycopy(productLine1_aux, 0, res, 1,
					productLine1_aux.length);
		}

		if (productLine2 != null) {
			// The newline's offset is taken from productLine1's length, so a second line expects a
			// first line to be present.
			res[productLine1.length()+1] = 0xa;
			byte[] productLine2_aux = Utils.getAsciiCod(productLine2);
			System.arraycopy(productLine2_aux, 0, res, productLine1.length() + 2,
					productLine2_aux.length);
		}

		res[auxLength] = 0x9;

		if (aux != null) {
			// The amount is copied to the end of the buffer and the pay mode goes right after the
			// tab. For example, with no text lines and a 4-byte amount, the 7 bytes are command,
			// tab, pay mode and amount.
			System.arraycopy(aux, 0, res, length - aux.length, aux.length);
			res[auxLength + 1] = (byte) payMode;
		}

		return res;
	}
}
