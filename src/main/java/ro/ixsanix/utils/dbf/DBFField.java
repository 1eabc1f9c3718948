package ro.ixsanix.utils.dbf;

/**
 * Campul unui fisier DBF: cel din javadbf (com.linuxense.javadbf), sub numele folosit de carat/Prima.
 */
public class DBFField extends com.linuxense.javadbf.DBFField {
}
