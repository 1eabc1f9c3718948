package ro.ixsanix.ecr;

/**
 * Shows the messages of EcrLogic to the user.
 */
public interface EcrUserFeedbackInterface {

	public void showTextToUser(String text);
}
