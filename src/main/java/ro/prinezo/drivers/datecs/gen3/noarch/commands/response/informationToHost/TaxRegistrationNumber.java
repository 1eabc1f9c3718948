package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class TaxRegistrationNumber extends TipRaspuns {

    /**
     * 7.6. Tax Number
     * The fiscal memory includes a command for reading the of the Tax Registration Number:
     * [ECR Tax
     * Registration Number]
     * ….
     * [CRC]
     * ECR Tax Registration Number: 1-5 ASCII code characters
     * 1-4 – ASCII: “NT:”
     * 5-22 –ASCII
     * 23-24 _20h,20h
     */

    private String registrationNumber;
    private String comment;

    public TaxRegistrationNumber(String[] fields) {
        super();
        if (fields.length > 0) {
            // The number starts at index 4, directly after the comment in the first four
            // characters. The field must be at least four characters
            // long.
            registrationNumber = fields[0].substring(4);
            comment = fields[0].substring(0, 4);
        }
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getComment() {
        return comment;
    }
}
