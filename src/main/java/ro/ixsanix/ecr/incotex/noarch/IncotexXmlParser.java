/*
 * SAX handler that builds a Bon from receipt XML, turning elements into device messages in
 * document order. A receipt start creates the Bon with a void-all and an open message and resets
 * the totals. Product, ad and payment elements then append messages, with product and payment
 * amounts added to total and paid. At the receipt end, a cash-rest payment is added if paid is
 * below total, then an optional footer and the close message. A later receipt in the same document
 * replaces the earlier one, and a product, ad or payment before any receipt finds currentBon null.
 */
package ro.ixsanix.ecr.incotex.noarch;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageAllVoid;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageCloseFiscalReceipt;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageComment;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageOpenFiscalReceipt;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessagePayment;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessagePaymentCashRest;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageSaleProduct;
import ro.ixsanix.utils.FloatUtils;

public class IncotexXmlParser extends DefaultHandler {

	private Bon currentBon = null;
	/**
	 * Maps an upper-cased payment type to its one-letter code. An unknown type yields null, which
	 * is passed on as the code.
	 */
	private Hashtable<String, String> paymentTypes = new Hashtable<String, String>();
	/**
	 * When true, the receipt end adds a blank line and a vendor line before closing.
	 */
	private boolean withFooter;

	public IncotexXmlParser(boolean nfDateNecesare) {
		this.withFooter = nfDateNecesare;

		paymentTypes.put("CASH", "P");
		paymentTypes.put("CARD", "N");
		paymentTypes.put("TICKET", "C");
	}

	/**
	 * total sums quantity times the sent price, paid sums payment amounts, and both are reset at
	 * each receipt start.
	 */
	private double total = 0;
	private double paid = 0;

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		if (localName.equalsIgnoreCase("product")) {
			final String title = atts.getValue("label");
			final String s_price_normal = atts.getValue("price");
			final String s_quantity = atts.getValue("quantity");
			@SuppressWarnings("unused")
			final String s_vat = atts.getValue("vat");

			final double quantity = ro.ixsanix.utils.Utils.parseDouble(s_quantity);
			final double price_normal = ro.ixsanix.utils.Utils.parseDouble(s_price_normal);
			double price_final = price_normal;

			// A numeric priceOriginal replaces the sent price. For example, price 10,
			// priceOriginal 8 and quantity 3 give price_final 8 and discount (10-8)*3 = 6, while total
			// grows by 30.
			final String special_price = atts.getValue("priceOriginal");
			if (Utils.correctFloat(special_price)) {
				price_final = ro.ixsanix.utils.Utils.parseDouble(special_price);
			}

			double discount = (price_normal - price_final) * quantity;

			IncotexMessageSaleProduct prod = new IncotexMessageSaleProduct(
					price_final, quantity, title, 'A', discount);
			currentBon.addSale(prod);

			total += quantity * price_normal;
		} else if (localName.equalsIgnoreCase("ad")) {
			String text = atts.getValue("text");
			// A missing or empty text becomes one space.
			if (text == null || text.length() == 0) {
				text = " ";
			}
			IncotexMessageComment com = new IncotexMessageComment(text);

			currentBon.addSale(com);
		}
		else if (localName.equalsIgnoreCase("payment")) {
			// A payment without a type attribute throws NullPointerException here.
			final String type = atts.getValue("type").toUpperCase();

			String abreviere = paymentTypes.get(type);

			final String s_amount = atts.getValue("amount");
			final double amount = ro.ixsanix.utils.Utils.parseDouble(s_amount);

			IncotexMessagePayment pay = new IncotexMessagePayment(abreviere,
					amount);

			currentBon.addSale(pay);

			paid += amount;
		} else if (localName.equalsIgnoreCase("receipt")) {
			atts.getValue("bonId");
			atts.getValue("idOrder");

			currentBon = new Bon();
			currentBon.addSale(new IncotexMessageAllVoid());
			currentBon.addSale(new IncotexMessageOpenFiscalReceipt());

			total = 0;
			paid = 0;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("receipt")) {

			// Both sums are compared after FloatUtils.convertToLong at 2 decimals. For example,
			// total 30 and paid 20 append a cash-rest payment after the given payments.
			if (FloatUtils.convertToLong(paid, 2) < FloatUtils.convertToLong(total, 2)) {
				currentBon.addSale(new IncotexMessagePaymentCashRest());
			}

			if (withFooter) {
				IncotexMessageComment comment1 = new IncotexMessageComment(" ");
				currentBon.addSale(comment1);

				IncotexMessageComment comment2 = new IncotexMessageComment(
						"Soft by www.vendor.example");
				currentBon.addSale(comment2);
			}
			// The close message is always last, after any cash-rest and footer.
			currentBon.addSale(new IncotexMessageCloseFiscalReceipt());
		}
	}

	public Bon getCurrentBon() {
		return currentBon;
	}
}
