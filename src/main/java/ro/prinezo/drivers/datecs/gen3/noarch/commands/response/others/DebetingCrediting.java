/*
 * Parses a debit or credit reply into a status character and three sums, each stored after the raw
 * value is divided by 100.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class DebetingCrediting extends TipRaspuns {
    /**
     * [1 -1 ] - Order status /C / D
     * [2-10] –Total sum/
     * [11-10] - Interior Credit Sum
     * [12-10] - Interior Debit Sum
     */

    private char orderStatus;
    private double totalSum;
    private double interiorCredit;
    private double interiorDebit;

    public DebetingCrediting(String[] fields) {
        super();
        // A non-empty array needs at least four fields.
        if (fields.length > 0) {
            // Only the first character of fields[0] is kept as the status.
            orderStatus = fields[0].charAt(0);
            // Raw values are in hundredths, so 12345 becomes 123.45.
            totalSum = Double.parseDouble(fields[1]) / 100;
            interiorCredit = Double.parseDouble(fields[2]) / 100;
            interiorDebit = Double.parseDouble(fields[3]) / 100;
        }
    }

    public char getOrderStatus() {
        return orderStatus;
    }

    public double getTotalSum() {
        return totalSum;
    }

    public double getInteriorCredit() {
        return interiorCredit;
    }

    public double getInteriorDebit() {
        return interiorDebit;
    }
}
