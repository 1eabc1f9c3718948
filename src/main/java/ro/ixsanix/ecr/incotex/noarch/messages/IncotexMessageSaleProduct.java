package ro.ixsanix.ecr.incotex.noarch.messages;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.utils.noarch.Formatters;

public class IncotexMessageSaleProduct extends IncotexMessage {
	/**
	 * Vanzare: nume, TAB, cota TVA, pret*cantitate, apoi ";" si discountul valoric cu semn
	 * (negativ reducere, pozitiv adaos) cand nu e zero.
	 */
	public IncotexMessageSaleProduct(double price, double qty, String name, char vat, double discount) {
		super(0x31, name + "\t" + vat + Formatters.NUMBER_2DECIMALS_NO_TRUNC.format(price) + "*"
				+ Formatters.NUMBER_3DECIMALS.format(qty)
				+ (Utils.isValueZero(discount) ? "" : ";" + Formatters.NUMBER_2DECIMALS_NO_TRUNC.format(discount)));
	}
}
