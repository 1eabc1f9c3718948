/*
 * Reads invoice XML through SAX where every tag, attribute and field type name is looked up in a
 * Properties object, so one handler fits different layouts. A field element names its kind in a
 * type attribute, and the text of a nested value element is buffered as that field's value. When
 * the field closes, the value is stored as product name, unit price, quantity or VAT. When the
 * product tag closes, those values become one EcrSale, with VAT added to the price. The payments
 * and comments vectors are only cleared here, never filled.
 */
package ro.ixsanix.ecr;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;

public class ScalaXmlImporter extends DefaultHandler {
    private Properties properties;

    /**
     * These constants are keys into the properties, not XML names; their property values hold the
     * actual element, attribute and field type names.
     */
    public static final String FIELD = "field";
    public static final String FIELD_VALUE = "valueTag";
    public static final String FIELD_TYPE = "typeField";
    public static final String PRODUCT_TAG = "productTag";

    public static final String DENUMIRE_FIELD = "denumireField";
    public static final String PPU_FIELD = "pretField";
    public static final String QTY_FIELD = "qtyField";
    public static final String TVA_FIELD = "tvaField";

    private Vector<EcrSale> sales = new Vector<EcrSale>();
    private Vector<EcrPlata> plati = new Vector<EcrPlata>();
    private Vector<String> comments = new Vector<String>();

    private String fieldType;
    private String fieldValue;

    private String productName;
    private Double quantity;
    private Double unitPrice;
    private Double vatRate;

    /**
     * Non-null only between the start and end of a value element, so text outside value elements
     * is not collected.
     */
    private StringBuilder valueBuffer = null;

    public ScalaXmlImporter(Properties p) {
        this.properties = p;
    }

    @Override
    public void startDocument() throws SAXException {
        // Clearing at document start lets one handler instance parse several documents in turn.
        sales.clear();
        plati.clear();
        comments.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase(properties.getProperty(FIELD))) {
            fieldType = attributes.getValue(properties.getProperty(FIELD_TYPE));
        }
        if (localName.equalsIgnoreCase(properties.getProperty(FIELD_VALUE))) {
            valueBuffer = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (valueBuffer != null) {
            // SAX can deliver one text node in several chunks, so the chunks are appended rather
            // than assigned.
            valueBuffer.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase(properties.getProperty(FIELD_VALUE))) {
            fieldValue = valueBuffer.toString().trim();
            valueBuffer = null;
        }
        if (qName.equalsIgnoreCase(properties.getProperty(PRODUCT_TAG))) {
            // A product with no name is skipped. In that case the other collected values are not
            // reset.
            if (productName == null) {
                return;
            }
            if (unitPrice == null || vatRate == null) {
                // A missing price or VAT raises a SAXException, which ends the whole parse.
                throw new SAXException("Pret sau TVA lipsa pentru produsul: " + productName);
            }
            // un pret zero nu are TVA: factorul ramane 1
            double factorPrice = unitPrice == 0 ? 1 : (vatRate + unitPrice) / unitPrice;
            // The VAT field holds an amount, not a rate, so the factor is (price + VAT) / price:
            // price 10 and VAT 1.9 give 1.19. The factor is then passed through
            // FloatUtils.roundDouble with 2 decimals.
            factorPrice = FloatUtils.roundDouble(factorPrice, 2);
            // adaug tva la pret
            unitPrice = unitPrice + vatRate;

            // Matching the EcrSale argument order used in GenericXmlHandler, the price and
            // original price are equal, the discount is 0, the product code, department, group and
            // VAT code are fixed at 1 or "1", and the factor takes the VAT rate slot.
            EcrSale s = new EcrSale(productName, quantity, unitPrice, unitPrice, 0, 1, "1", 1, "1", factorPrice);
            sales.add(s);

            // reset
            productName = null;
            // The values are reset so that the next product does not inherit this product's
            // values.
            unitPrice = null;
            quantity = null;
            vatRate = null;

        } else if (qName.equalsIgnoreCase(properties.getProperty("field"))) {
            // Each check is independent; a field type matching none of the four configured names
            // is ignored.
            if (fieldType.equalsIgnoreCase(properties.getProperty(DENUMIRE_FIELD))) {
                productName = fieldValue;
            }
            if (fieldType.equalsIgnoreCase(properties.getProperty(PPU_FIELD))) {
                unitPrice = Utils.parseDouble(fieldValue);
            }
            if (fieldType.equalsIgnoreCase(properties.getProperty(QTY_FIELD))) {
                quantity = Utils.parseDouble(fieldValue);
            }
            if (fieldType.equalsIgnoreCase(properties.getProperty(TVA_FIELD))) {
                vatRate = Utils.parseDouble(fieldValue);
            }

            // The type is cleared after each field, so it must come from the next field's own type
            // attribute.
            fieldType = null;

        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public Vector<String> getComments() {
        return comments;
    }

    public Vector<EcrSale> getSales() {
        return sales;
    }

    public Vector<EcrPlata> getPlati() {
        return plati;
    }

    /**
     * Loads the mapping from conf/ecr/scala_ecr.properties, parses factura.xml and prints the
     * sales that result.
     */
    public static final void main(String[] args) throws Exception {
        Properties p = new Properties();
        p.load(new FileInputStream("conf/ecr/scala_ecr.properties"));

        ScalaXmlImporter handler = new ScalaXmlImporter(p);
        Utils.importXml(handler, "factura.xml");

        Vector<EcrSale> sales = handler.getSales();

        System.out.println(sales);

    }
}
