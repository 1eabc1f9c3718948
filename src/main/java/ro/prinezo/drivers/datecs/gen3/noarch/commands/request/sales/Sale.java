/*
 * Builds the sale-line payload. In order it holds the command code, the first product line, an
 * optional newline and second line, a tab, the tax character, the formatted price, '*', the
 * formatted quantity, and at most one discount: absolute after ';' or percent after ','. The
 * constructor normalises the sign and any zero discounts before its getBytes(0) call. The two
 * setters call getBytes(0) again after changing a discount.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales;

import java.io.Serializable;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class Sale extends Command implements Serializable {
	private static final long serialVersionUID = 2872825453895697865L;
	
	private static byte CMD = 0x31;
	private String productLine1;
	private String productLine2;
	private char taxCD; // 1 character
	private double price;
	private double quantity;
	private Double reducereAbs; // reducere sau adaos in valori absolute
	private Double reducerePercent; // reducere sau adaos la procent

	/**
	 * Convenience form that sends no percent discount.
	 */
	public Sale(String productLine1, String productLine2, char taxCD,
			double price, Double quantity, Double reducereAbs) {
		this(productLine1, productLine2, taxCD, price, quantity, reducereAbs,
				null);
	}

	public Sale(String productLine1, String productLine2, char taxCD,
			double price, Double quantity, Double reducereAbs,
			Double reducerePercent) {
		this.productLine1 = productLine1;
		this.productLine2 = productLine2;
		this.taxCD = taxCD;
		this.price = price;

		this.quantity = quantity;
		// A negative quantity is moved onto the price, so the quantity sent is never negative:
		// price 5 with quantity -2 becomes price -5 with quantity 2.
		if (quantity < 0) {
			this.price = -price;
			this.quantity = -quantity;
		}

		// Null or zero discounts are stored as null so that buildData leaves them out entirely;
		// the setters store their argument as given, without this step.
		if (reducereAbs != null && reducereAbs != 0) {
			this.reducereAbs = reducereAbs;
		} else {
			this.reducereAbs = null;
		}
		
		if(reducerePercent != null && reducerePercent != 0) {
			this.reducerePercent = reducerePercent;
		} else {
			this.reducerePercent = null;
		}
		
		getBytes(0);
	}

	public void setReducereAbs(Double reducereAbs) {
		this.reducereAbs = reducereAbs;
		getBytes(0);
	}

	public void setReducerePercent(Double reducerePercent) {
		this.reducerePercent = reducerePercent;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		int length = productLine1.length();
		if (productLine2 != null) {
			length += productLine2.length() + 1;
		}

		byte[] price_aux = Utils.getAsciiCod(Utils.PRICE_FORMAT.format(price));
		byte[] reducereAbs_aux = null;
		if(reducereAbs != null) {
			reducereAbs_aux = Utils.getAsciiCod(Utils.PRICE_FORMAT.format(reducereAbs.doubleValue()));
		}
		byte[] reducerePerc_aux = null;
		if(reducerePercent != null) {
			reducerePerc_aux = Utils.getAsciiCod(Utils.PRICE_FORMAT.format(reducerePercent.doubleValue()));
		}
		
		// Example with no second line and no discount: a 3-byte first line, 4-byte price and
		// 5-byte quantity give 3 + 1 + 5 + 4 + 3 = 16 bytes. The 4 fixed bytes are the command,
		// tab, tax and '*'.
		byte[] qty = Utils.getAsciiCod(Utils.QUANTITY_FORMAT.format(quantity));
		// the absolute discount takes precedence; the percent one is only sent when there is no absolute one
		length += 1 + qty.length + (reducereAbs != null ? (1 + reducereAbs_aux.length) : 0) + price_aux.length + (reducereAbs == null && reducerePercent != null ? (1 + reducerePerc_aux.length) : 0) + 3;
		
		byte[] res = new byte[length];
		res[0] = CMD;
		
		byte[] productLine1_aux = Utils.getAsciiCod(productLine1);
		System.arraycopy(productLine1_aux, 0, res, 1, productLine1_aux.length);

		int auxNr = 1 + productLine1_aux.length;
		if (productLine2 != null) {
			// The second line follows the first after a newline byte, and auxNr moves past both so
			// that the tab lands right after them.
			res[1 + productLine1_aux.length] = 0xa;
			byte[] productLine2_aux = Utils.getAsciiCod(productLine2);
			System.arraycopy(productLine2_aux, 0, res, 2 + productLine1_aux.length, productLine2_aux.length);
			auxNr += productLine2_aux.length + 1;
		}
		res[auxNr] = 0x9;
		res[auxNr + 1] = (byte) taxCD;
		System.arraycopy(price_aux, 0, res, auxNr + 2,
				price_aux.length);
		res[auxNr + 2 + price_aux.length] = 0x2a;
		System.arraycopy(qty, 0, res, auxNr + 3 + price_aux.length, qty.length);
		// The chosen discount and its separator are written back from the end of the buffer, so
		// they always follow the quantity; only one of the two discounts is ever sent.
		if (reducereAbs != null) {
			res[length - reducereAbs_aux.length - 1] = 0x3b;
			System.arraycopy(reducereAbs_aux, 0, res, length
					- reducereAbs_aux.length, reducereAbs_aux.length);
		}
		else if(reducerePercent != null) {
			res[length - reducerePerc_aux.length - 1] = 0x2c;
			System.arraycopy(reducerePerc_aux, 0, res, length
					- reducerePerc_aux.length, reducerePerc_aux.length);
		}

		
		return res;
	}

	public String getProductLine1() {
		return productLine1;
	}

	public String getProductLine2() {
		return productLine2;
	}

	public char getTaxCD() {
		return taxCD;
	}

	public double getPrice() {
		return price;
	}

	public double getQuantity() {
		return quantity;
	}

	public Double getReducereAbs() {
		return reducereAbs;
	}
	
	@Override
	public String toString() {
		return productLine1 + " " + productLine2 + " tax " + taxCD + " price " + price + " qty " + quantity + " reducereAbs " + reducereAbs + " reducereProcent " + reducerePercent;
	}
}
