/*
 * Collects the requests that make up one fiscal receipt for an order: sale lines and printed
 * comments kept together in one list in the order they were added, payments, and subtotal
 * requests, plus a flag callers can set while the receipt is printing. Each list getter returns a
 * shallow Vector clone, so a caller can reorder or drop entries in its copy without touching the
 * receipt, but the request objects themselves are shared. getComments walks the combined list and
 * keeps only the text lines, in the same order.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.bons;

import java.util.Vector;

import ro.ixsanix.ecr.EcrReceipt;
import ro.ixsanix.ecr.mercury.nativeImpl.Request;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.FiscalSale;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.FiscalTextPrint;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.Payment;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.Subtotal;

public final class MercuryFiscalReceiptImpl extends EcrReceipt {

    public static final long serialVersionUID = 100L;
    /**
     * Holds FiscalSale and FiscalTextPrint requests in one list so their relative order survives;
     * getComments casts every element to Request.
     */
    private Vector salesAndComments = new Vector(); // FiscalSale & FiscalTextPrint
    private Vector<Payment> payments = new Vector();
    private Vector subtotals = new Vector();
    private boolean printing = false;

    public MercuryFiscalReceiptImpl(int idOrder) {
        super.idOrder = idOrder;
    }

    public final boolean isPrinting() {
        return printing;
    }

    public final void setPrinting(boolean printing) {
        this.printing = printing;
    }




    /**
     * A null sale is skipped, so only real sale requests enter the list.
     */
    public final void addSale(final FiscalSale sale) {
        if (sale != null) {
            this.salesAndComments.add(sale);
        }
    }

    /**
     * The string is wrapped in a FiscalTextPrint, which replaces text it rejects with a space and
     * cuts it to 28 characters.
     */
    public final void addComment(final String comment) {
        final FiscalTextPrint requestPrintComment = new FiscalTextPrint(comment);
        this.salesAndComments.add(requestPrintComment);
    }

    // atentie ca inlantuieste vanzari cu comentarii
    public final Vector getSalesAndComments() {
        return (Vector) this.salesAndComments.clone();
    }

    public final Vector<FiscalTextPrint> getComments() {

        final Vector<FiscalTextPrint> comments = new Vector();
        for (int i=0;i<salesAndComments.size();i++) {
            Request rs;

            if ( (rs=(Request)salesAndComments.get(i)) instanceof FiscalTextPrint ) {
                final FiscalTextPrint ftp = (FiscalTextPrint)rs;
                comments.add(ftp);
            }

        }

        return comments;
    }




    public final void addPayment(final Payment payment) {
        this.payments.add(payment);
    }

    public final Vector<Payment> getPayments() {
        return  (Vector<Payment>) this.payments.clone();
    }

    public final Vector getSubtotals() {
        return (Vector) this.subtotals.clone();
    }

    /**
     * The percent is clamped by Subtotal to about plus or minus 99.99.
     */
    public final void addSubtotal(final double percent) {
        this.subtotals.add( new Subtotal(percent) );
    }






    public final String toString() {
        return "\n" + this.getClass().getSimpleName() + " {" + "\n\t" +
                "salesAndComments=" + this.salesAndComments + ",\n\t" +
                "payments=" + this.payments + "\n"+
                "}";
    }


}
