/*
 * An order receipt holding products, a source string, order numbers, string casa Z and bon numbers
 * (defaulting to "-1"), an explanation enum and a failure counter. Each constructor fills a
 * different subset of these fields. Only the first sets casaExplain, only the second copies the
 * products and rejects null, and only the third sets source. Repeated increaseErrCount calls
 * eventually make isPermanentError true.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

public class Bon implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the class layout is compatible.
     */
    public static final long serialVersionUID = -111111111111111111L;

    private Vector<Product> products;
    private String source;
    private int idOrder;
    private String orderIdentifier;
    private String casaZ = "-1";
    private String casaBon = "-1";
    private MP55Impl.CASA_EXPLAIN_MESSAGES casaExplain;
    /**
     * Counts failures; isPermanentError turns true once it reaches 3.
     */
    private int errorCount = 0;

    /**
     * Leaves products null, so getProducts would throw until setProducts is called.
     */
    public Bon(String orderIdentifier, String casaBon) {
        this.casaBon = casaBon;
        this.orderIdentifier = orderIdentifier;
        this.casaExplain = MP55Impl.CASA_EXPLAIN_MESSAGES.BON_SELLED_NORMALLY;
    }

    /**
     * Rejects null explicitly and copies into a new Vector, so later changes to the caller's
     * collection do not reach this Bon.
     */
    public Bon(Collection<Product> products, int idOrder, String orderIdentifier) {
        if (products == null)
            throw new NullPointerException();
        this.products = new Vector<Product>(products);
        this.idOrder = idOrder;
        this.orderIdentifier = orderIdentifier;
    }

    /**
     * Stores the caller's Vector as given, so both sides share it; null is accepted.
     */
    public Bon(Vector<Product> products, String source, int idOrder, String orderIdentifier) {
        this.products = products;
        this.source = source;
        this.idOrder = idOrder;
        this.orderIdentifier = orderIdentifier;
    }

    public String getOrderIdentifier() {
        return orderIdentifier;
    }

    public int getIdOrder() {
        return idOrder;
    }

    public Vector<Product> getProducts() {
        // Shallow copy: the list is new, but the Product objects are shared.
        return (Vector<Product>) products.clone();
    }

    /**
     * Stores the raw Vector without copying or checking its element type.
     */
    public void setProducts(Vector products) {
        this.products = products;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCasaBon() {
        return casaBon;
    }

    public void setCasaBon(String casaBon) {
        this.casaBon = casaBon;
    }

    public String getCasaZ() {
        return casaZ;
    }

    public void setCasaZ(String casaZ) {
        this.casaZ = casaZ;
    }

    public MP55Impl.CASA_EXPLAIN_MESSAGES getCasaExplain() {
        return casaExplain;
    }

    public void setCasaExplain(MP55Impl.CASA_EXPLAIN_MESSAGES casaExplain) {
        this.casaExplain = casaExplain;
    }

    @Override
    public String toString() {
        return "Bon {" + source + "\n}";
    }

    public void increaseErrCount() {
        this.errorCount++;
    }

    /**
     * Example: three calls to increaseErrCount bring errorCount to 3, which returns true.
     */
    public boolean isPermanentError() {
        return errorCount >= 3;
    }
}
