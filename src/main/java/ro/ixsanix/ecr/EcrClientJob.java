/*
 * Serializable holder for one receipt job: the sales, payments and comments vectors, the total and
 * the default cash payment type. All of them are set and read through plain accessors with no
 * checks.
 */
package ro.ixsanix.ecr;

import java.io.Serializable;
import java.util.Vector;

import ro.ixsanix.utils.plati.TipPlata;

public class EcrClientJob implements Serializable {

    private Vector sales;
    private Vector plati;
    private Vector comments;
    private double total;
    private TipPlata cashDefault;
    /**
     * Serialization compares this value, so changing it makes jobs serialized earlier unreadable.
     */
    public static final long serialVersionUID = 8098733971688816245L;

    public Vector getComments() {
        return comments;
    }

    /**
     * Stores the caller's vector reference itself, so later changes the caller makes to it show in
     * the job.
     */
    public void setComments(Vector comments) {
        this.comments = comments;
    }

    public Vector getSales() {
        return sales;
    }

    public void setSales(Vector sales) {
        this.sales = sales;
    }

    public Vector getPlati() {
        return plati;
    }

    public void setPlati(Vector plati) {
        this.plati = plati;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public TipPlata getCashDefault() {
        return cashDefault;
    }

    public void setCashDefault(TipPlata cashDefault) {
        this.cashDefault = cashDefault;
    }

    /**
     * Lists the vectors through their own toString; comments are left out.
     */
    public String toString() {
        return "Sales : " + sales + " plati : " + plati + " total : " + total + " cashDefault : " + cashDefault;
    }
}
