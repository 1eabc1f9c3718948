package ro.ixsanix.utils.gui.keypad;

/**
 * Anuntat de tastaturile virtuale la fiecare tasta apasata.
 */
public interface KeypadListener {

	public void keypadPressed(int key);

	public void decimalPressed();

	public void backspace();

	public void enterPressed();

	public void okPressed();
}
