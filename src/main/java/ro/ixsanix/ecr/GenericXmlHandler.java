/*
 * Turns receipt XML, read through SAX, into sale lines, payments, advertising comment lines and
 * extra register commands, and keeps running totals of sale value and explicit payment amounts. A
 * receipt element starts a new receipt by clearing the sales, payments, comments and totals, but
 * not the extra commands. Each product element adds one EcrSale, and each payment element asks the
 * callback for the register's payment code. Callers read the getters after parsing; they return
 * the handler's own vectors.
 */
package ro.ixsanix.ecr;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;

public class GenericXmlHandler extends DefaultHandler {
    private Vector<EcrSale> sales = new Vector<EcrSale>();
    private Vector<EcrPlata> plati = new Vector<EcrPlata>();
    private Vector<String> comments = new Vector<String>();
    private Vector<ExtraCommandsBean> extraCommands = new Vector<ExtraCommandsBean>();

    private String idBon = "";
    private int idOrder = -1;
    private double totalSales = 0;
    private double totalPlati = 0;

    private GenericXmlHandlerInterface callback;

    public GenericXmlHandler(GenericXmlHandlerInterface callback) {
        this.callback = callback;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Tags are matched on localName case-insensitively, and the SAX parser fills localName
        // only when it is namespace-aware.
        if (localName.equalsIgnoreCase("product")) {
            String label = attributes.getValue("label");
            String price = attributes.getValue("price");
            String priceOriginal = attributes.getValue("priceOriginal");
            String quantityStr = attributes.getValue("quantity");
            String vatCode = attributes.getValue("vat");
            String vatRateStr = attributes.getValue("vatRate");
            String acod = attributes.getValue("productCode");
            String sectionIdStr = attributes.getValue("department");
            String groupIdStr = attributes.getValue("group");

            // Integer.parseInt throws NumberFormatException when productCode or group is missing
            // or not numeric, which ends the parse.
            int productCode = Integer.parseInt(acod);
            String sectionId = sectionIdStr;
            int groupId = Integer.parseInt(groupIdStr);
            String vat = vatCode;

            double quantity = Utils.parseDouble(quantityStr);
            double vatRate = Utils.parseDouble(vatRateStr);
            double pu = Utils.parseDouble(price);
            double puO = Utils.parseDouble(priceOriginal);
            // The discount is per unit: an original price of 12.5 and a price of 10 give 2.5.
            double discount = puO - pu;

            EcrSale s = new EcrSale(label, quantity, pu, puO, discount, productCode,
                    sectionId, groupId, vat, vatRate);

            sales.add(s);
            // The total uses the actual price, not the original: quantity 3 at 10 adds 30.
            totalSales += quantity * pu;
        } else if (localName.equalsIgnoreCase("ad")) {
            String comment = attributes.getValue("text");
            if (comment == null || comment.length() == 0) {
                // An empty or missing text still adds a line, stored as a single space.
                comment = " ";
            }
            comments.add(comment);
        } else if (localName.equalsIgnoreCase("discount")) {
            String percentStr = attributes.getValue("percent");
        } else if (localName.equalsIgnoreCase("adaos")) {
            String percentStr = attributes.getValue("percent");
        } else if (localName.equalsIgnoreCase("payment")) {
            String type = attributes.getValue("type");
            // The type is uppercased before the callback lookup, so "cash" and "CASH" resolve to
            // the same code.
            type = type.toUpperCase();
            String tipPlataM = callback.getEcrPaymentCode(type);

            String amountStr = attributes.getValue("amount");

            EcrPlata plata = new EcrPlata();
            plata.setEcrMapping(tipPlataM);

            // When amount is missing or fails Validators.correctDouble, the payment is marked
            // default and gets no explicit sum. Only payments with valid amounts count toward
            // totalPlati.
            if (Validators.correctDouble(amountStr)) {
                plata.setSuma(Utils.parseDouble(amountStr));
                totalPlati += plata.getSuma();
            } else {
                plata.setDefault(true);
            }

            plata.setTipPlata(type);

            plati.add(plata);

        } else if (localName.equalsIgnoreCase("receipt")) {
            // With several receipt elements in one document, only the last receipt's sales,
            // payments and comments remain. Extra commands keep accumulating across receipts.
            idBon = attributes.getValue("bonId");
            idOrder = Integer.parseInt(attributes.getValue("idOrder"));
            totalSales = 0;
            totalPlati = 0;
            sales.clear();
            plati.clear();
            comments.clear();
        } else if (localName.equalsIgnoreCase("extraCommand")) {
            String operationStr = attributes.getValue("operation");
            // Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown or
            // missing operation.
            ExtraCommandsBean.ExtraCommandOperation operation = ExtraCommandsBean.ExtraCommandOperation.valueOf(operationStr);

            ExtraCommandsBean ecb = new ExtraCommandsBean();
            ecb.setOperation(operation);
            // Only the cash movements read an amount, from the params attribute. zReport and
            // xReport fall through with value left null.
            switch (operation) {
                case addCash:
                case removeCash:
                    String params = attributes.getValue("params");
                    double suma = Double.parseDouble(params);
                    ecb.setValue(suma);
                    break;
            }

            extraCommands.add(ecb);
        }
    }

    public int getIdOrder() {
        return idOrder;
    }

    public Vector<String> getComments() {
        return comments;
    }

    public String getIdBon() {
        return idBon;
    }

    public Vector<EcrPlata> getPlati() {
        return plati;
    }

    public double getTotalPlati() {
        return totalPlati;
    }

    public Vector<EcrSale> getSales() {
        return sales;
    }

    public double getTotalSales() {
        return totalSales;
    }

    public Vector<ExtraCommandsBean> getExtraCommands() {
        return extraCommands;
    }
}
