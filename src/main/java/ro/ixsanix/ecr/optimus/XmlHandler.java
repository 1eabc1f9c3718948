/*
 * SAX handler that builds one receipt as elements open. product adds an item, payment adds a
 * payment, and ad adds a text line. discount and adaos change the most recently added product.
 * getReceipt returns the receipt built so far. The state is never reset, so each document needs a
 * fresh handler.
 */
package ro.ixsanix.ecr.optimus;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.ixsanix.ecr.EcrReceipt;
import ro.ixsanix.ecr.optimus.nativeImpl.Bon;
import ro.ixsanix.ecr.optimus.nativeImpl.Payment;
import ro.ixsanix.ecr.optimus.nativeImpl.Produs;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;

public class XmlHandler extends DefaultHandler
{
	private Bon bon = new Bon();
	
	/**
	 * discount and adaos act on this product, so one of them appearing before any product hits a
	 * null reference.
	 */
	private Produs lastProduct;
	
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException
  {
    // Element names are matched on qName, ignoring case.
    if (qName.equalsIgnoreCase("product"))
    {
    	String label = attrs.getValue("label");
    	double pret = Utils.parseDouble(attrs.getValue("price"));
    	double cant = Utils.parseDouble(attrs.getValue("quantity"));
    	String tva = attrs.getValue("vat");
    	// A missing or invalid vat attribute leaves the code at 'A'.
    	char vatCode = 'A';
    	if (Validators.correctString(tva))
    	{
    		vatCode = tva.charAt(0); 
    	}
    	Produs p = new Produs(label, pret, cant,vatCode);
    	bon.add(p);
    	lastProduct = p;
    }
    else if (qName.equalsIgnoreCase("payment"))
    {
    	double amount = 0;
    	String amountS = attrs.getValue("amount");
    	// A missing or non-numeric amount becomes a payment of 0.
    	if (Validators.correctDouble(amountS))
    	{
    		amount = Utils.parseDouble(amountS);
    	}
    	String type = attrs.getValue("type");
    	Payment.TYPE t = null;
    	// card maps to CC, ticket to COUPON, cash to CASH, check to CHECK and credit to CARD. Any
    	// other value leaves the type null.
    	if (type.equalsIgnoreCase("card"))
    	{
    		t = Payment.TYPE.CC;
    	}
    	if (type.equalsIgnoreCase("ticket"))
    	{
    		t = Payment.TYPE.COUPON;
    	}
    	if (type.equalsIgnoreCase("cash"))
    	{
    		t = Payment.TYPE.CASH;
    	}
    	if (type.equalsIgnoreCase("check"))
    	{
    		t = Payment.TYPE.CHECK;
    	}
    	if (type.equalsIgnoreCase("credit"))
    	{
    		t = Payment.TYPE.CARD;
    	}
    	Payment p = new Payment(amount, t);
    	bon.addPayment(p);
    }
    else if (qName.equalsIgnoreCase("ad"))
    {
    	// A single space is used when the text is missing, so an ad line is still added.
    	String text = " ";
    	String adText = attrs.getValue("text");
    	if (Validators.correctString(adText))
    	{
    		text = adText;
    	}
    	bon.add(text);
    }
  	else if (qName.equalsIgnoreCase("discount"))
  	{
  		double percent = Utils.parseDouble(attrs.getValue("percent"));
  		// A discount is stored as a negative adaos: percent="10" becomes setAdaos(-10), while
  		// adaos percent="5" gives setAdaos(5).
  		lastProduct.setAdaos(-percent);
  	}
  	else if (qName.equalsIgnoreCase("adaos"))
  	{
  		double percent = Utils.parseDouble(attrs.getValue("percent"));
  		lastProduct.setAdaos(percent);
  	}
  }

  public EcrReceipt getReceipt()
	{
  	return bon;
	}
}
