/*
 * Holds one name and value string pair, set through the two-argument constructor or the setters.
 * The no-argument constructor leaves both null.
 */
package ro.prinezo.licensing.noarch;

public class LicensingBean{
    private String name;
    private String value;

    public LicensingBean(String name, String value){
        this.name=name;
        this.value=value;
    }
    public LicensingBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
