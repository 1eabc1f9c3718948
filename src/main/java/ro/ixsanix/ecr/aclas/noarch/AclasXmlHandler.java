/*
 * Builds one Bon from receipt XML as a SAX parser reports elements. The receipt element starts a
 * new Bon; product, discount, adaos and payment elements append their register messages to it in
 * document order; up to two ad lines become footer messages. While parsing it sums product totals
 * and payments. At the receipt's end it adds a default payment for any shortfall and the drawer
 * command, and puts the footer lines first.
 */
package ro.ixsanix.ecr.aclas.noarch;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageDiscount;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageFooterMessage;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageOpenDrawer;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessagePayment;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageSaleProduct;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;

public class AclasXmlHandler extends DefaultHandler {
    /**
     * Created by the receipt element; every other handled element adds to it, so they must come
     * after that element.
     */
    private Bon receipt = null;
    /**
     * Running sums for the current receipt, reset when it opens: total is quantity times price
     * over the products, paid is the sum of the payment amounts.
     */
    private double total;
    private double paid;


    protected Hashtable<String, String> paymentTypes;
    /**
     * Footer lines waiting to be placed at the front of the Bon; emptied at the end of each
     * receipt.
     */
    protected Vector<AclasMessageFooterMessage> comments = new Vector();
    private String defaultPaymentType;

    public AclasXmlHandler(final Hashtable<String, String> paymentTypes, final String defaultPaymentType) {
        super();
        this.paymentTypes = paymentTypes;
        this.defaultPaymentType = defaultPaymentType;
    }

    public Bon getReceipt() {
        return receipt;
    }

    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
            throws SAXException {

        if (qName.equalsIgnoreCase("product")) {
            // The product is sent at priceOriginal when that parses, otherwise at price, while
            // total always uses price. A price that differs adds a percentage adjustment relative
            // to priceOriginal. Example: price 12 with priceOriginal 10 sends 10 plus a 20%
            // MAJORARE; price 8 with priceOriginal 10 sends 10 plus a 20% DISCOUNT.
            final String name = attributes.getValue("label");
            final double value = Utils.parseDouble(attributes.getValue("price"));
            double discountedValue = value;
            final String auxValue = attributes.getValue("priceOriginal");
            if (AclasUtils.correctFloat(auxValue)) {
                discountedValue = Utils.parseDouble(auxValue);// in ordine VALOARE AFISAT si VALOARE REAL;
            }
            final double quantity = Utils.parseDouble(attributes.getValue("quantity"));
            final String department = attributes.getValue("department");
            final AclasMessageSaleProduct product = new AclasMessageSaleProduct(discountedValue, quantity,
                    name, "", department);
            receipt.addProduct(product);
            total = total + (quantity * value);

            if (value != discountedValue) {
                final boolean adaos = value > discountedValue;
                if (adaos) {
                    final AclasMessageDiscount discount = new AclasMessageDiscount(false, ((value - discountedValue) / discountedValue) * 100,
                            "MAJORARE", true);
                    receipt.addProduct(discount);
                } else {
                    final AclasMessageDiscount discount = new AclasMessageDiscount(false, ((discountedValue - value) / discountedValue) * 100,
                            "DISCOUNT", false);
                    receipt.addProduct(discount);
                }

            }
        } else if (qName.equalsIgnoreCase("payment")) {
            // Payments go into the product message list through addProduct, not the Bon's separate
            // payment list. The type is uppercased and mapped through paymentTypes: an unknown
            // type gives a null mapping, and a missing type attribute throws NullPointerException.
            final double sum = Utils.parseDouble(attributes.getValue("amount"));
            final String key = attributes.getValue("type").toUpperCase();
            final String targetKey = paymentTypes.get(key);
            final AclasMessagePayment payment = new AclasMessagePayment(targetKey, sum);
            receipt.addProduct(payment);

            paid += sum;
        } else if (qName.equalsIgnoreCase("ad")) {
            // Only non-blank text counts, and only the first two ad lines are kept, numbered 1 and
            // 2.
            final String comment = attributes.getValue("text");
            if (AclasUtils.correctString(comment)) {
                if (comments.size() < 2) {
                    final AclasMessageFooterMessage amx = new AclasMessageFooterMessage(comments.size() + 1, comment);
                    comments.add(amx);
                }

            }
        } else if (qName.equalsIgnoreCase("discount")) {
            // A receipt-level discount or adaos lands where it appears in the document; its
            // percent does not change total.
            final double percent = Utils.parseDouble(attributes.getValue("percent"));
            final AclasMessageDiscount discount = new AclasMessageDiscount(false, percent, "DISCOUNT", false);
            receipt.addProduct(discount);

        } else if (qName.equalsIgnoreCase("adaos")) {
            final double percent = Utils.parseDouble(attributes.getValue("percent"));
            final AclasMessageDiscount discount = new AclasMessageDiscount(false, percent, "ADAOS", true);
            receipt.addProduct(discount);
        } else if (qName.equalsIgnoreCase("receipt")) {
            // idOrder must parse as an integer or NumberFormatException ends parsing; total and
            // paid restart for the new receipt.
            final String aux = attributes.getValue("bonId");
            final String idOrderAux = attributes.getValue("idOrder");
            final int idOrder = Integer.parseInt(idOrderAux);
            receipt = new Bon(idOrder);
            total = 0;
            paid = 0;
        }

    }

    /**
     * {@inheritDoc}
     *
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {

        if (qName.equalsIgnoreCase("receipt")) {
            String targetKey;
            // Amounts are compared as longs at precision 2. Example: total 25.50 with 20.00 paid
            // adds a 5.50 payment under the mapping for defaultPaymentType, and nothing when that
            // type has no mapping.
            if (FloatUtils.convertToLong(paid, 2) < FloatUtils.convertToLong(total, 2)) {
                targetKey = paymentTypes.get(defaultPaymentType);
                if (targetKey != null) {
                    final AclasMessagePayment payment = new AclasMessagePayment(targetKey, total - paid);
                    receipt.addProduct(payment);
                }
            }

            // adauga data end tag
            final AclasMessageOpenDrawer rAux = new AclasMessageOpenDrawer();
            // The drawer command ends the message list, after any default payment.
            receipt.addProduct(rAux);

            // the footer lines go first, before the receipt opens
            receipt.get().addAll(0, comments);
            // totul este progcesat
            comments.clear();

        }
    }
}
