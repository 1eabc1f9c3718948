/*
 * Builds the subtotal payload: command code, ASCII '1' or '0' for the print flag, the same for the
 * display flag, and optionally a separator and a formatted discount.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class Subtotal extends Command {
	private static byte CMD = 0x33;
	private boolean print;
	private boolean display;
	private Double reducere; // reducere sau adaos in valori absolute sau la
								// procent
	private int tip; // 0 - la procent ','; 1 - in valori absolute ';'

	public Subtotal(boolean print, boolean display, Double reducere, int tip) {
		this.print = print;
		this.display = display;
		this.reducere = reducere;
		this.tip = tip;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte[] aux = null;
		int length = 3; // CMD, print flag and display flag
		if (reducere != null) {
			aux = Utils.getAsciiCod(Utils.PRICE_FORMAT.format(reducere));
			length += 1 + aux.length; // 1 for ','
		}
		// With print on, display off and no discount, the result is the three bytes 0x33, 0x31,
		// 0x30.
		byte[] res = new byte[length];
		res[0] = CMD;

		if (print) {
			res[1] = 0x31;
		} else {
			res[1] = 0x30;
		}

		if (display) {
			res[2] = 0x31;
		} else {
			res[2] = 0x30;
		}

		if (aux != null) {
			// Any tip other than 0 selects ';'.
			if (tip == 0) {
				res[3] = 0x2c;
			} else {
				res[3] = 0x3b;
			}

			System.arraycopy(aux, 0, res, 4, aux.length);
		}

		return res;
	}
}
