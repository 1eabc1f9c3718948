/*
 * Parses the split fields of a daily closure reply into a closure count, a total sum and a map
 * from tax letter to value. The constructor fills them once and the getters only return them.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.dailyClosure;

import java.util.HashMap;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class Raport extends TipRaspuns {

    /**
     * 4-nr. Closures
     * [11 –8]-Total Sum
     * [8 –12]- TaxA–P
     * [. . . ]
     * [CRC]
     */
    private int closure;
    private double totalSum;
    private HashMap<Character, Double> taxValue = new HashMap<Character, Double>();

    public Raport(String[] fields) {
        super();
        parseFields(fields);

    }

    private void parseFields(String[] fields) {
        // An empty array leaves every value at its default; a non-empty one needs at least two
        // fields.
        if (fields.length > 0) {
            closure = Integer.parseInt(fields[0]);
            totalSum = Double.parseDouble(fields[1]);
            char[] allTaxType = Utils.getAllTaxType();
            // Tax values start at fields[2], the last two fields are not read, and field i goes to
            // letter allTaxType[i - 2]; seven fields fill letters 0 to 2.
            for (int i = 2; i < fields.length - 2; i++) {
                double taxValue = Double.parseDouble(fields[i]);
                this.taxValue.put(allTaxType[i - 2], taxValue);
            }
        }
    }

    public int getClosure() {
        return closure;
    }

    public double getTotalSum() {
        return totalSum;
    }

    public HashMap<Character, Double> getTax_value() {
        return taxValue;
    }

}
