package ro.ixsanix.ecr.datecsgen3;

/**
 * Callbacks a register driver thread uses to reach the user and the program: messages, questions
 * and the end of each printed receipt.
 */
public interface UserNotifiyInterface {

	public void showTextToUserAndWait(String text);

	/**
	 * Returns true when the user accepts.
	 */
	public boolean askTextToUserAndWait(String text);

	/**
	 * Called by the drivers as bonFinished(nrBon, nrZ, idOrder, orderIdentifier, ecrId, last);
	 * last is true when no other receipt waits in the queue.
	 */
	public void bonFinished(int bonUniqueNumber, int noOfProducts, int internalNr, String bonIdentifier, int errorId, boolean success);
}
