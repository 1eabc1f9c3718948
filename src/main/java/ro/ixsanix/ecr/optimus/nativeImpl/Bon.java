/*
 * Holds the contents of one receipt: products, free-text comment lines, payments and a percentage
 * for the whole receipt. MG1200Impl.newReceipt reads the products, the percentage, the comments
 * and the payments, in that order, to build device frames.
 */
package ro.ixsanix.ecr.optimus.nativeImpl;

import java.util.Vector;

import ro.ixsanix.ecr.EcrReceipt;

public class Bon extends EcrReceipt {
    /**
     * Percentage for the whole receipt: a positive value is sent as a surcharge, a negative one as
     * a discount, and zero sends neither.
     */
    private double adaosTotal;

    public Bon(int idOrder) {
        this.idOrder = idOrder;
    }

    public Bon() {
    }

    private Vector produse = new Vector();
    private Vector comentarii = new Vector();
    private Vector payments = new Vector();

    public void add(Produs prd) {
        produse.add(prd);
    }

    /**
     * Returns the live vector, not a copy, so changes made through it change this receipt.
     */
    public Vector get() {
        return produse;
    }

    /**
     * Null comments are dropped, so this method never stores a null entry.
     */
    public void add(String com) {
        if (com != null) {
            comentarii.add(com);
        }
    }

    public Vector getComments() {
        return comentarii;
    }

    public double getAdaosTotal() {
        return adaosTotal;
    }

    public void setAdaosTotal(double adaos) {
        adaosTotal = adaos;
    }

    public void addPayment(Payment payment) {
        payments.add(payment);
    }

    public Vector getPayments() {
        return payments;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Bon {");

        for (int i = 0; i < produse.size(); i++) {
            sb.append("\n").append("\t").append(produse.get(i));
        }
        // Example: adaosTotal 5 prints as "adaos all: 5.0%" after one tab-indented line per
        // product.
        sb.append("\n").append("\t").append("adaos all: ").append(adaosTotal).append("%");
        sb.append("\n}");
        return sb.toString();
    }
}
