package ro.ixsanix.ecr;

/**
 * Called by a driver once the fiscal serial number of the register has been read.
 */
public interface EcrSerialNumberReadInterface {

	public void licenseBySerieFiscala(String serieFiscala);
}
