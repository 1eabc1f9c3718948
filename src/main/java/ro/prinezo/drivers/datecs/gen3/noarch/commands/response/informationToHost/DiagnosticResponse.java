/*
 * Splits a diagnostic reply into string fields in the constructor, and the getters only return
 * them; an empty array leaves every field null.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.TipRaspuns;

public class DiagnosticResponse extends TipRaspuns {

    private String name;
    private String version;
    private String country;
    private String date;
    private String time;
    private String  crc;
    private String serialNumber;
    private String numberFiscalModule;

    public DiagnosticResponse(String[] fields) {
        super();
        // A non-empty array must hold at least five fields, or indexing throws.
        if (fields.length > 0) {
            name = fields[0];
            // fields[1] holds space-separated parts: the version is the first four characters of
            // the first part, the country its last two, then the date and time follow.
            String[] strings = fields[1].split(" ");
            version =strings[0].substring(0, 4);
            country =strings[0].substring(strings[0].length()-2);
            date=strings[1];
            time=strings[2];
            crc=fields[2];
            serialNumber=fields[3];
            numberFiscalModule=fields[4];
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getCountry() {
        return country;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCrc() {
        return crc;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getNumberFiscalModule() {
        return numberFiscalModule;
    }
}
