package ro.prinezo.licensing.noarch;

public interface LicensingJsonHandlerInterface {
	/***
	 * Notifies the user of an error
	 */
	public void notifyUserError(String errorMsg, String subject);

	/***
	 * Notifies the user of an error and records it
	 */
	public void notifyUserErrorAndRecord(String errorMsg, String subject);

	/***
	 * Returns local machine name
	 */
	public String getLocalComputerName();
}
