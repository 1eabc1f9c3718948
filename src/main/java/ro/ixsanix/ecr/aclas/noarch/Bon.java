/*
 * Holds one receipt for printing. produse is the ordered list of register messages sent as they
 * are, and payment is a separate list the print loop reads after the total due. It also keeps the
 * order id, a default cash type, feedback settings and a count of failed print attempts.
 */
package ro.ixsanix.ecr.aclas.noarch;

import java.io.Serializable;
import java.util.Vector;

import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessage;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessagePayment;
import ro.ixsanix.utils.plati.TipPlata;

public class Bon implements Serializable {
    private Vector produse = new Vector();
    private Vector<AclasMessagePayment> payment = new Vector();
    private String feedbackFile;
    private String feedbackUrl;
    private int idOrder;
    private TipPlata cashDefault;
    /**
     * Raised on each failed print attempt; the print loop drops the Bon once it reaches 3.
     */
    private int errorCount = 0;

    public void increaseErrorCount() {
        errorCount++;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public Bon(int idOrder) {
        this.idOrder = idOrder;
    }

    public Bon() {
        super();
    }

    /**
     * Null messages are skipped; the order of calls is the order in which messages are sent.
     */
    public void addProduct(final AclasMessage product) {
        if (product != null) {
            produse.add(product);
        }

    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter this Bon.
     */
    public Vector get() {
        return produse;
    }

    public String toString() {
        final StringBuffer buff = new StringBuffer("Bon {");
        for (int i = 0; i < produse.size(); i++) {
            buff.append("\n\t" + produse.get(i));
        }
        buff.append("\n}");
        return buff.toString();
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public void setFeedbackUrl(final String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    public String getFeedbackFile() {
        return feedbackFile;
    }

    public void setFeedbackFile(final String feedbackFile) {
        this.feedbackFile = feedbackFile;
    }

    /**
     * Amounts here count toward the payments that decide whether a forced remainder is sent.
     */
    public void addPayment(final AclasMessagePayment payment) {
        if (payment != null) {
            this.payment.add(payment);
        }
    }


    /**
     * Its getEcrMapping value names the payment type used for an unpaid remainder; when it is null
     * the remainder goes out with a null mapping.
     */
    public TipPlata getCashDefault() {
        return cashDefault;
    }

    public void setCashDefault(TipPlata cashDefault) {
        this.cashDefault = cashDefault;
    }

    public Vector<AclasMessagePayment> getPayment() {
        return payment;
    }
}
