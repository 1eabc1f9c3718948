/*
 * Parses a subtotal reply: the first field is the subtotal, and each later field is a tax value
 * keyed by tax letter in order.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales;

import java.util.HashMap;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class SubtotalResponse extends TipRaspuns {

    private double subtotal;
    private HashMap<Character, Double> taxRates = new HashMap<Character, Double>();

    public SubtotalResponse(String[] fields) {
        super();
        parseFields(fields);
    }

    private void parseFields(String[] fields) {
        if (fields.length > 0) {
            this.subtotal = Double.parseDouble(fields[0]);
            char[] allTaxType = Utils.getAllTaxType();
            // Field i maps to letter allTaxType[i - 1], so five fields fill letters 0 to 3.
            for (int i = 1; i < fields.length; i++) {
                double taxRate = Double.parseDouble(fields[i]);
                taxRates.put(allTaxType[i - 1], taxRate);
            }
        }
    }

    public double getSubtotal() {
        // The subtotal is stored raw and divided only here, so 1050 reads as 10.5; tax values are
        // returned undivided.
        return subtotal / 100;
    }

    public HashMap<Character, Double> getTaxRates() {
        return taxRates;
    }
}
