/*
 * Decodes a payment reply from raw bytes. The first byte is a paid code, which afis turns into a
 * message, and the remaining bytes form an ASCII amount. The amount is stored raw and divided by
 * 100 only in getPaidAmount.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class TotalResponse extends TipRaspuns {

    /**
     * [1 - 1]- P/ R -Paid code
     * – Paid Amount – 2-10 characters
     */
    private char paidCode;
    private String infoPaid;
    private double paidAmount;

    public TotalResponse(byte[] fields) {
        super();
        if (fields.length > 0) {
            paidCode = (char) fields[0];
            afis(paidCode);
            // All bytes after the code are copied as the amount text.
            byte[] amount = new byte[fields.length - 1];
            System.arraycopy(fields, 1, amount, 0, fields.length - 1);
            String response = Utils.getStringFromAscii(amount);
            // An empty decoded text gives a zero amount instead of being parsed.
            if (!response.isEmpty()) {
                paidAmount = Double.parseDouble(response);
            } else {
                paidAmount = 0;
            }
        }
    }


    public char getPaidCode() {
        return paidCode;
    }

    public String getInfoPaid() {
        return infoPaid;
    }

    public double getPaidAmount() {
        // A stored 2550 is returned as 25.5.
        return paidAmount / 100;
    }

    public void afis(char paidCode) {
        switch (paidCode) {
            case 'D':
                infoPaid = "The paid sum is less than the sum of the receipt.";
                break;
            case 'E':
                infoPaid = "Calculated sub-total sum is negative.";
                break;
            case 'F':
                infoPaid = "Error";
                break;
            case 'I':
                infoPaid = "An error has occurred because the sum under one of the tax groups is negative.";
                break;
            case 'R':
                infoPaid = "The paid sum is greater than the sum of the receipt.";
                break;
        }
    }
}
