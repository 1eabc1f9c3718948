/*
 * Holds one payment amount and its type; MessageFactory.buildTotal sums the payments per type into
 * the total frame, where CC and CARD fill different slots.
 */
package ro.ixsanix.ecr.optimus.nativeImpl;

import java.io.Serializable;

public class Payment implements Serializable {
    private double value;
    private TYPE type;

    public enum TYPE {
        CASH, CC, CHECK, CARD, COUPON
    }

    public Payment(double value, TYPE type) {
        this.value = value;
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public TYPE getType() {
        return type;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
