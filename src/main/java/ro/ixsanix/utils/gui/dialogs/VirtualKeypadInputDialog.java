/*
 * Shows a numeric keypad in a dialog and returns the text typed on it. The constructor builds a
 * VirtualKeypad5, optionally preloaded with a number, plus OK and CANCEL buttons. display() lays
 * these out, centers the dialog on the parent and shows it. OK copies the keypad text into result
 * and clears the cancel flag before disposing, while CANCEL only disposes, so callers read
 * isCancel() and getResult() once the dialog has closed.
 */
package ro.ixsanix.utils.gui.dialogs;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import ro.ixsanix.utils.gui.keypad.VirtualKeypad2;
import ro.ixsanix.utils.gui.keypad.VirtualKeypad5;

public class VirtualKeypadInputDialog extends JDialog {

	private VirtualKeypad2 kp;

	private JButton ok;

	private JButton cancelButton;

	/**
	 * Stays true unless OK is pressed, so closing the dialog any other way also counts as cancel.
	 */
	private boolean cancel = true;

	private String result = "";

	private Frame parentFrame;

	public VirtualKeypadInputDialog(Frame parentFrame, boolean modal, int fontSize, boolean enforceIntegers,
			Double number, String title, boolean addValueLine) {
		super(parentFrame, title, modal);
		this.parentFrame = parentFrame;
		kp = new VirtualKeypad5(fontSize, enforceIntegers,addValueLine);
		if (number != null) {
			kp.setNumber(number);
		}
		ok = new JButton("<html><center><font color=\"red\" size=\"+2\">OK</font><br>&nbsp;</center></html>");
		ok.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				// Copied before dispose so the text stays readable after the dialog closes.
				result = kp.getValueS();
				cancel = false;
				dispose();
			}
		});
		ok.setFocusable(false);
		ok.setForeground(Color.RED);
		cancelButton = new JButton("<html><center><font color=\"red\" size=\"+2\">CANCEL</font><br>&nbsp;</center></html>");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		cancelButton.setFocusable(false);
		cancelButton.setForeground(Color.RED);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void display() {
		// The keypad spans both columns of the first row, and CANCEL and OK share the second row.
		getContentPane().setLayout(new MigLayout("", "grow", "[][grow][]"));
		getContentPane().add(kp, "growx, span 2, wrap");
		getContentPane().add(cancelButton, "growx");
		getContentPane().add(ok, "growx, wrap");
		getContentPane().setFocusable(true);
		getContentPane().requestFocus();
		getContentPane().requestFocusInWindow();
		// Deferred to the event queue so focus lands on the keypad's number field after the
		// content pane's own requests, letting typed digits reach its key listener.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public final void run() {
				kp.requestFocus();
			}
		});

		this.pack();
		int width = getWidth();
		int height = getHeight();
		int x = 0;
		int y = 0;
		// Centers on the parent: a parent at x 100 and width 800 with a dialog width of 300 gives
		// x = 100 + 250 = 350. With no parent the dialog sits at 0,0.
		if (parentFrame != null) {
			int parentWidth = parentFrame.getWidth();
			int parentHeight = parentFrame.getHeight();
			x = parentFrame.getX() + (parentWidth - width) / 2;
			y = parentFrame.getY() + (parentHeight - height) / 2;
		}
		// A dialog larger than its parent gets a negative offset, which is clamped to zero.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		this.setBounds(x, y, width, height);
		// For a modal dialog this call blocks until OK or CANCEL disposes it.
		this.setVisible(true);
	}

	/**
	 * Runs through the OK listener, so it sets the result and closes the dialog as a real click
	 * does.
	 */
	public void clickOnOk() {
		ok.doClick();
	}

	public String getResult() {
		return result;
	}

	public VirtualKeypad2 getKp() {
		return kp;
	}

}
