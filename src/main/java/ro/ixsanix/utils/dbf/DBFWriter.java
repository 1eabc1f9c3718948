package ro.ixsanix.utils.dbf;

/**
 * Scrierea unui fisier DBF: cea din javadbf (com.linuxense.javadbf), sub numele folosit de carat/Prima.
 */
public class DBFWriter extends com.linuxense.javadbf.DBFWriter {
}
