/*
 * SAX handler that turns receipt XML into device messages like IncotexXmlParser does, but products
 * carry no discount and use the sent price. Its footer also ends with a blank line. Each finished
 * receipt is handed to the IncotexNoarchImpl queue with addBon, so a document with several
 * receipts queues each one in order. Running totals of product value and payments decide at each
 * receipt end whether a cash-rest payment is needed.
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

public class XmlParser extends DefaultHandler {

	private IncotexNoarchImpl impl;
	private Bon bon = null;
	private Hashtable<String, String> paymentTypes = new Hashtable<String, String>();
	private boolean withFooter;

	/**
	 * nfDateNecesare turns on the footer lines.
	 */
	public XmlParser(IncotexNoarchImpl impl, boolean nfDateNecesare) {
		this.impl = impl;
		this.withFooter = nfDateNecesare;

		paymentTypes.put("CASH", "P");
		paymentTypes.put("CARD", "N");
		paymentTypes.put("TICKET", "C");
	}

	private double total = 0;
	private double paid = 0;

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		if (localName.equalsIgnoreCase("product")) {
			final String title = atts.getValue("label");
			final String s_total = atts.getValue("price");
			final String s_quantity = atts.getValue("quantity");
			@SuppressWarnings("unused")
			final String s_vat = atts.getValue("vat");
			final double quantity = ro.ixsanix.utils.Utils.parseDouble(s_quantity);
			final double cost = ro.ixsanix.utils.Utils.parseDouble(s_total);
			// The discount passed is 0, so a product with price 10 and quantity 3 adds 30 to
			// total.
			IncotexMessageSaleProduct prod = new IncotexMessageSaleProduct(
					cost, quantity, title, 'A', 0);
			bon.addSale(prod);

			total += quantity * cost;
		} else if (localName.equalsIgnoreCase("ad")) {
			String text = atts.getValue("text");
			if (text == null || text.length() == 0) {
				text = " ";
			}
			IncotexMessageComment com = new IncotexMessageComment(text);
			bon.addSale(com);
		} else if (localName.equalsIgnoreCase("discount")) {
			String percent = atts.getValue("percent");
		} else if (localName.equalsIgnoreCase("adaos")) {
			String percent = atts.getValue("percent");
		} else if (localName.equalsIgnoreCase("payment")) {
			// A missing type attribute throws NullPointerException, and an unknown type gives a
			// null code.
			final String type = atts.getValue("type").toUpperCase();
			String abreviere = paymentTypes.get(type);

			final String s_amount = atts.getValue("amount");
			final double amount = ro.ixsanix.utils.Utils.parseDouble(s_amount);

			IncotexMessagePayment pay = new IncotexMessagePayment(abreviere,
					amount);

			bon.addSale(pay);

			paid += amount;
		} else if (localName.equalsIgnoreCase("receipt")) {
			atts.getValue("bonId");
			atts.getValue("idOrder");

			// Replacing bon is fine here because the previous receipt was already queued when it
			// ended.
			bon = new Bon();
			bon.addSale(new IncotexMessageAllVoid());
			bon.addSale(new IncotexMessageOpenFiscalReceipt());

			total = 0;
			paid = 0;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("receipt")) {

			// Paid is compared with total after converting both at 2 decimals. For example, total
			// 30 and paid 20 add a cash-rest payment.
			if (FloatUtils.convertToLong(paid, 2) < FloatUtils.convertToLong(total, 2)) {
				bon.addSale(new IncotexMessagePaymentCashRest());
			}

			if (withFooter) {
				IncotexMessageComment comment1 = new IncotexMessageComment(" ");
				bon.addSale(comment1);

				IncotexMessageComment comment2 = new IncotexMessageComment(
						"Soft by www.vendor.example");
				bon.addSale(comment2);

				IncotexMessageComment comment3 = new IncotexMessageComment(
						" ");
				bon.addSale(comment3);
			}

			bon.addSale(new IncotexMessageCloseFiscalReceipt());

			// The receipt is queued only after its close message, so the worker never picks up a
			// receipt that is still being built.
			impl.addBon(bon);
		}
	}
}
