package ro.prinezo.licensing.noarch;

public interface LicensingPcNameInterface {
	/***
	 * Returns the PC name for the given resource
	 */
	public String getPCName(String resourceName);
}
