/*
 * Builds the sale-and-display payload: command code, product line, a tab, the tax character, and
 * the formatted price directly followed by the formatted quantity. A comma and the formatted
 * discount come last. Every field is required, and a zero discount is still formatted and sent.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class SaleRegistrationAndDisplay extends Command{
	private byte CMD = 0x34;
	private String productLine1;
	private char taxCD; // 1 character
	private double price;
	private double quantity;
	private double reducere;
	
	public SaleRegistrationAndDisplay(String productLine1, char taxCD, double price, double quantity, double reducere){
		this.productLine1 = productLine1;
		this.taxCD = taxCD;
		this.price = price;
		this.quantity = quantity;
		this.reducere = reducere;
		getBytes(0);
	}
	
	@Override
	protected byte[] buildData() {
		int length = productLine1.length();
		
		byte price_aux[] = Utils.getAsciiCod(Utils.PRICE_FORMAT.format(price));
		byte reducere_aux[] = Utils.getAsciiCod(Utils.PRICE_FORMAT.format(reducere));
		byte qty[] = Utils.getAsciiCod(Utils.QUANTITY_FORMAT.format(quantity));
		// The 3 counts the command, tab and tax bytes, and the 1 counts the comma. A 3-byte name
		// with a 4-byte price, 5-byte quantity and 4-byte discount therefore needs 3 + 5 + 1 + 4 +
		// 4 + 3 = 20 bytes.
		length += qty.length + 1 + reducere_aux.length + price_aux.length + 3;
		byte res[] = new byte[length];
		res[0] = CMD;
		byte productLine1_aux[] = Utils.getAsciiCod(productLine1);
		System.arraycopy(productLine1_aux, 0, res, 1, productLine1_aux.length);
		
		int auxNr = 1 + productLine1_aux.length;
		res[auxNr] = 0x9;
		res[auxNr+1] = (byte)taxCD;
		System.arraycopy(price_aux, 0, res, auxNr + 2, price_aux.length);
		System.arraycopy(qty, 0, res, auxNr + 2 + price_aux.length, qty.length);
		// Counted from the end, this comma falls at auxNr + 2 + price length + quantity length,
		// which is the slot just before where the discount copy below starts.
		res[length - reducere_aux.length - 1] = 0x2c;
		System.arraycopy(reducere_aux, 0, res, auxNr + 3 + price_aux.length + qty.length, reducere_aux.length);
		
		return res;
	}

}
