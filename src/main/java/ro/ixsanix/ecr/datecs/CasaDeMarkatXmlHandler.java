/*
 * Translates receipt XML into semicolon-separated cash-register command lines as the SAX parser
 * reports each start tag, appending them to one shared buffer. Each product, ad, discount, adaos
 * and payment element adds one line, while receipt only records the bon and order ids. The
 * payment-type map and the group range must be set before parsing. resetBuffer should run between
 * receipts, because lines otherwise keep accumulating. getBuffer, getIdBon and getIdOrder are read
 * after parsing ends.
 */
package ro.ixsanix.ecr.datecs;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.utils.gui.Validators;
import ro.prinezo.utils.noarch.Logger;

public class CasaDeMarkatXmlHandler extends DefaultHandler {

	private StringBuffer sb = new StringBuffer();

	/**
	 * Keys are upper-case payment type names from the XML, and values are the codes written into T
	 * lines.
	 */
	private Hashtable paymentTypes;

	private int maxGrp;

	public void setMaxGrp(int mg) {
		maxGrp = mg;
	}

	public void setMinGrp(int mg) {
		minGrp = mg;
	}

	private int minGrp;
	private String idBon;
	private int idOrder;

	public void setPaymentTypes(Hashtable p) {
		paymentTypes = p;
	}

	public void startElement(String uri, String localName,
													 String qName, Attributes attributes) throws SAXException {

		if (qName.equalsIgnoreCase("product")) {
			sb.append("S,1,______,_,__;"); // linie tip
			sb.append(attributes.getValue("label")).append(";");
			sb.append(attributes.getValue("price")).append(";");
			sb.append(attributes.getValue("quantity")).append(";");
			sb.append(attributes.getValue("department")).append(";");
			// A numeric group is passed through getRightNumber with the configured minGrp and
			// maxGrp, and any other value is written unchanged.
			String grupa = attributes.getValue("group");
			if (Validators.correctInteger(grupa)) {
				grupa = AbstractCashRegister.getRightNumber(Integer.parseInt(grupa), minGrp, maxGrp) + "";
			}
			sb.append(grupa).append(";");
			sb.append(attributes.getValue("vat")).append(";");
			sb.append("0;");
			sb.append("0;");
			sb.append("\n");
		} else if (qName.equalsIgnoreCase("ad")) {
			sb.append("P,1,______,_,__;"); // linie tip
			String text = attributes.getValue("text");
			if (!Validators.correctString(text))
				text = " ";
			sb.append(text).append(";");
			sb.append(";;;;");
			sb.append("\n");
		} else if (qName.equalsIgnoreCase("discount")) {
			sb.append("C,1,______,_,__;"); // linie tip
			sb.append("1;");
			sb.append(attributes.getValue("percent")).append(";");
			sb.append(";;;;");
			sb.append("\n");
		} else if (qName.equalsIgnoreCase("adaos")) {
			sb.append("C,1,______,_,__;"); // linie tip
			sb.append("0;");
			sb.append(attributes.getValue("percent")).append(";");
			sb.append(";;;;");
			sb.append("\n");

		} else if (qName.equalsIgnoreCase("payment")) {

			String s = attributes.getValue("type");
			sb.append("T,1,______,_,__;"); // linie tip

			// se traduc tipurile de plati
			s = s.toUpperCase();
			String type = (String) paymentTypes.get(s);
			sb.append(type).append(";");
			sb.append(attributes.getValue("amount") + ";");
			sb.append(";;;;");
			sb.append("\n");

		} else if (qName.equalsIgnoreCase("receipt")) {

			idBon = attributes.getValue("bonId");
			String idOrderS = attributes.getValue("idOrder");
			// Reset for each receipt so that an absent or empty idOrder yields -1 rather than the
			// previous receipt's value. A non-numeric value throws NumberFormatException.
			idOrder = -1;

			if (Validators.correctString(idOrderS))
				idOrder = Integer.parseInt(idOrderS);

		}
	}

	public void endElement(String uri, String localName, String qName)
		 throws SAXException {

		if (qName.equalsIgnoreCase("receipt")) {
		}
	}

	public void resetBuffer() {

		if (sb.length() != 0) {
			sb.delete(0, sb.length());
		}
	}

	public String getBuffer() {
		return sb.toString();
	}

	/**
	 * Warnings and recoverable errors are only logged, so parsing continues. Fatal errors keep
	 * DefaultHandler's behaviour of throwing.
	 */
	public void warning(SAXParseException e) throws SAXException {
		Logger.logException(this, e);
	}

	public void error(SAXParseException e) throws SAXException {
		Logger.logException(this, e);
	}

	public String getIdBon() {
		return idBon;
	}

	public int getIdOrder() {
		return idOrder;
	}
}
