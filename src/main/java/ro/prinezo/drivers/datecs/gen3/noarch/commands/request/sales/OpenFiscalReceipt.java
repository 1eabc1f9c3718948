/*
 * Builds the payload that opens a fiscal receipt. It holds the command code, then the operator
 * code and password as ASCII separated by a comma. A comma and the point-of-sale number may
 * follow, and after that a comma and byte 0x49 when an invoice is requested. buildData sizes the
 * array in one pass and fills fixed offsets in a second, so the two passes must agree on every
 * byte.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class OpenFiscalReceipt extends Command{
	private static byte CMD = 0x30;
	private int operatorCode;
	private String operatorPassword;
	private Integer nrPointOfSale;
	private boolean printInvoice; // default false

	public OpenFiscalReceipt(int operatorCode, String operatorPassword,
			Integer nrPointOfSale, boolean printInvoice) {
		this.operatorCode = operatorCode;
		this.operatorPassword = operatorPassword;
		this.nrPointOfSale = nrPointOfSale;
		this.printInvoice = printInvoice;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		String oCod = String.valueOf(operatorCode);
		// The 2 covers the command byte and the comma; for example, code 1 with password "0000"
		// gives 1 + 4 + 2 = 7 bytes.
		int length = oCod.length() + operatorPassword.length() + 2;
		byte[] s = new byte[0];
		if (nrPointOfSale != null) {
			s = Utils.getAsciiCod(String.valueOf(nrPointOfSale));
			length += 1 + s.length;
		}
		// The invoice marker is added only when a point-of-sale number is present; printInvoice on
		// its own changes nothing in the payload.
		if (printInvoice && nrPointOfSale != null) {
			length += 2;
		}
		byte[] res = new byte[length];
		res[0] = CMD;

		byte[] opCod = Utils.getAsciiCod(oCod);
		System.arraycopy(opCod, 0, res, 1, opCod.length);

		res[1 + opCod.length] = 0x2c;

		byte[] opPass = Utils.getAsciiCod(operatorPassword);
		System.arraycopy(opPass, 0, res, 2 + oCod.length(), opPass.length);

		if (nrPointOfSale != null) {
			res[2 + opCod.length + opPass.length] = 0x2c;
			System.arraycopy(s, 0, res, 3 + opCod.length + opPass.length,
					s.length);

			if (printInvoice) {
				// Writing from the end puts the marker right after the point-of-sale digits,
				// because length already counts these two trailing bytes.
				res[length - 2] = 0x2c;
				res[length - 1] = 0x49;
			}
		}
		return res;
	}

}
