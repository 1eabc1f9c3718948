/*
 * Modal dialogs for confirming, informing, reporting errors, entering text, numbers or passwords,
 * and picking an item. They are built either on JOptionPane or on JDialogs created by getJDialog,
 * which sizes and centres a dialog relative to its parent frame. Most public entry points stop the
 * splash screen first so the dialog is not hidden behind it. Calls that return a value read it
 * after the modal dialog closes. GuiUtils.currentFrame supplies the parent for the focus-eater
 * dialog, and GuiUtils.daemon switches error reporting to the console.
 */
package ro.ixsanix.utils.gui.dialogs;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.keypad.KeypadListener;
import ro.ixsanix.utils.gui.splash.SplashScreenMain;

public class DialogUtils {

	/**
	 * Font size passed to every VirtualKeypadInputDialog that virtualKeypadInputDialog creates.
	 */
	public static final int VIRTUAL_KEYPAD_INPUT_DIALOG_FONT_SIZE = 28;

	/**
	 * Shows the intro, a scrollable message, a prompt and Yes/No buttons, then blocks until the
	 * modal dialog closes. It returns true only if Yes was pressed.
	 */
	public static boolean bigConfirmDialog(JFrame frame,
			String intro, String message, String title) {
		SplashScreenMain s = SplashScreenMain.getInstance();
		if (s != null) {
			s.stop();
		}
		// A one-element array lets the anonymous listeners write the result; its default of false
		// is also the answer when the window is closed from the title bar.
		final boolean[] bool = new boolean[1];
		final JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.weighty = 0.0;
		gbc.weightx = 1.0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		// Width 2 makes the first three rows span both button columns.
		gbc.gridwidth = 2;
		gbc.gridy = 0;
		gbc.gridx = 0;
		panel.add(new JLabel(intro), gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weighty = 1.0;
		JTextArea ta = new JTextArea(message);
		panel.add(new JScrollPane(ta), gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weighty = 0.0;
		panel.add(new JLabel("Continuam"), gbc);
		// The buttons then take one column each, and NONE keeps them at their natural size.
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridy++;
		gbc.gridx = 0;
		JButton bYes = new JButton("Yes");
		panel.add(bYes, gbc);
		gbc.gridx++;
		JButton bNo = new JButton("No");
		panel.add(bNo, gbc);

		final JDialog dialog = getJDialog(panel, frame, title, 1.2);
		dialog.pack();
		bYes.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				bool[0] = true;
				dialog.dispose();
			}
		});
		bNo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				bool[0] = false;
				dialog.dispose();
			}
		});
		dialog.pack();
		// Fixed bounds replace the size and position that getJDialog derived from the frame with
		// scale 1.2.
		dialog.setBounds(100, 100, 500, 400);

		dialog.setVisible(true);
		return bool[0];
	}

	public static int confirmAndCancelDialog(Component component,
			String str, String title) {
		SplashScreenMain s = SplashScreenMain.getInstance();
		if (s != null) {
			s.stop();
		}

		// showConfirmDialog returns -1 when the window is closed, so the loop reopens the dialog
		// until Yes, No or Cancel is chosen; " ?" is appended to the question.
		int confirm = -1;
		while (confirm == -1) {
			confirm = JOptionPane.showConfirmDialog(component, str + " ?",
					title, JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		}
		return confirm;
	}

	public static boolean confirmDialog(Component component, String str,
			String title) {
		SplashScreenMain s = SplashScreenMain.getInstance();
		if (s != null) {
			s.stop();
		}

		// Same reopen-on-close loop as above, reduced to a boolean that is true only for
		// YES_OPTION.
		int confirm = -1;
		while (confirm == -1) {
			confirm = JOptionPane.showConfirmDialog(component, str + " ?",
					title, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
		}
		return confirm == JOptionPane.YES_OPTION;
	}

	public static void okDialog(Component component, String str,
			String title) {
		SplashScreenMain s = SplashScreenMain.getInstance();
		if (s != null) {
			s.stop();
		}

		JOptionPane.showMessageDialog(component, str, title,
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Uses GuiUtils.currentFrame as the parent, so that field should be set before this is called.
	 */
	public static void okFocusEaterDialog(final String str,
			final String title) {
		SplashScreenMain s = SplashScreenMain.getInstance();
		if (s != null) {
			s.stop();
		}
		htmlOkFocusEaterDialog(GuiUtils.currentFrame, str, title);
	}

	/**
	 * value is passed as the prompt message and str as the field's initial text; the result is
	 * null when the user cancels.
	 */
	public static String inputDialog(Component component, String str,
			String value) {
		return JOptionPane.showInputDialog(component, value, str);
	}

	/**
	 * Both Enter and OK on the keypad trigger clickOnOk, and the other keys are left to the dialog
	 * itself. The method returns null when the dialog reports a cancel, otherwise its result
	 * string.
	 */
	public static String virtualKeypadInputDialog(JFrame frame,
			String message, boolean decimal, Double minimumDoubleValue) {
		final VirtualKeypadInputDialog dialog = new VirtualKeypadInputDialog(
				frame, true, VIRTUAL_KEYPAD_INPUT_DIALOG_FONT_SIZE, decimal,
				minimumDoubleValue, message, false);
		dialog.getKp().addKeypadListener(new KeypadListener() {

			@Override
			public void decimalPressed() {
			}

			@Override
			public void backspace() {
			}

			@Override
			public void enterPressed() {
				dialog.clickOnOk();
			}

			@Override
			public void keypadPressed(int key) {
			}

			@Override
			public void okPressed() {
				dialog.clickOnOk();
			}
		});
		dialog.display();
		if (dialog.isCancel()) {
			return null;
		}
		return dialog.getResult();
	}

	public static void htmlOKDialog(Component component, String str,
			String title) {
		SplashScreenMain s = SplashScreenMain.getInstance();
		if (s != null) {
			s.stop();
		}

		// Wrapping the text in html tags makes the label render markup such as line breaks.
		str = "<html>" + str + "</html>";
		JOptionPane.showMessageDialog(component, str, title,
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * In daemon mode only the console line is written. Otherwise the dialog is attempted up to
	 * three times, because showMessageDialog can throw ClassCastException. If all three attempts
	 * fail, a notice is printed to both standard output and standard error.
	 */
	public static void errorDialog(Component component, String str,
			String title) {
		SplashScreenMain s = SplashScreenMain.getInstance();
		if (s != null) {
			s.stop();
		}

		if (!GuiUtils.daemon) {
			boolean shown = false;
			int triesLeft = 3;
			while (!shown && triesLeft > 0) {
				try {
					triesLeft--;
					JOptionPane.showMessageDialog(component, str, title,
							JOptionPane.ERROR_MESSAGE);
					shown = true;
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
			if (!shown) {
				String text = "NU AM PUTUT AFISA MESAJUL DATORITA CLASSCAST EXCEPTION ( NIMBUS ) . VEZI STACKTRACE ! ";
				System.out.println(text);
				System.err.println(text);
			}
		} else {
			System.out.println(title + ": " + str);
		}
	}

	/**
	 * Shows an HTML message with a single OK button in a modal dialog. Scale 3.5 makes it a
	 * fraction of the frame, so a 1400x700 frame gives a 400x200 dialog centred over it.
	 */
	public static void htmlOkFocusEaterDialog(JFrame component,
			String message, String title) {
		message = "<html>" + message + "</html>";
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = 0;
		gbc.gridx = 0;
		panel.add(new JLabel(message), gbc);
		gbc.gridy++;
		JButton bOk = new JButton("OK");
		panel.add(bOk, gbc);

		// Makes the panel a focus cycle root, so keyboard focus traversal stays among its own
		// components.
		panel.setFocusCycleRoot(true);
		final JDialog dialog = getJDialog(panel, component, title, 3.5);
		dialog.pack();
		bOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.setVisible(true);
	}

	/**
	 * Same as the five-argument form with modal set to true.
	 */
	public static JDialog getJDialog(Component comp1,
			JFrame parentComponent, String title, double scale) {
		return getJDialog(comp1, parentComponent, title, scale, true);
	}

	/**
	 * Packs the dialog, then, if a parent is given, sizes it to the parent divided by scale and
	 * centres it, clamping negative coordinates to 0. For example, a parent at (0,0) of 1200x800
	 * with scale 1.2 gives 1000x666 at (100,67). Without a parent the packed size is kept and no
	 * position is set.
	 */
	public static JDialog getJDialog(Component comp1,
			JFrame parentComponent, String title, double scale,
			boolean isModal) {
		final JDialog dialog = new JDialog(parentComponent, title, isModal);
		dialog.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = 0;
		gbc.gridx = 0;
		dialog.add(comp1, gbc);

		dialog.pack();

		int setSizeX = 0;
		int setSizeY = 0;
		if (parentComponent != null) {
			int parentWidth = parentComponent.getWidth();
			int parentHeight = parentComponent.getHeight();
			setSizeX = (int) (parentWidth / scale);
			setSizeY = (int) (parentHeight / scale);
			int posX = parentComponent.getX() + (parentWidth - setSizeX) / 2;
			int posY = parentComponent.getY() + (parentHeight - setSizeY) / 2;
			if (posX < 0) {
				posX = 0;
			}
			if (posY < 0) {
				posY = 0;
			}
			dialog.setBounds(posX, posY, setSizeX, setSizeY);
		}
		return dialog;

	}

	/**
	 * Adds an OK row under the content that disposes the dialog. A positive scale sizes the dialog
	 * from the parent; otherwise the packed size is kept and only the position is centred.
	 */
	public static JDialog getJDialogOKButton(final Component comp1,
			JFrame parentComponent, String title, Double scale) {
		final JDialog dialog = new JDialog(parentComponent, title, true);
		dialog.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = 0;
		gbc.gridx = 0;
		dialog.add(comp1, gbc);

		// HTML label text makes the OK caption larger and red.
		JButton ok = new JButton("<html><font size=\"+2\" color=\"red\">OK</font></html>");
		gbc.weighty = 0.0;
		gbc.weightx = 0.0;
		gbc.gridy++;
		// A top inset of 8 separates the button row from the content above it.
		gbc.insets = new Insets(8, 2, 2, 2);
		dialog.add(ok, gbc);

		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		dialog.pack();

		int setSizeX = 0;
		int setSizeY = 0;
		if (scale != null && scale > 0) {
			int parentWidth = parentComponent.getWidth();
			int parentHeight = parentComponent.getHeight();
			setSizeX = (int) (parentWidth / scale);
			setSizeY = (int) (parentHeight / scale);
			int posX = 0;
			int posY = 0;
			if (parentComponent != null) {
				posX = parentComponent.getX() + (parentWidth - setSizeX) / 2;
				posY = parentComponent.getY() + (parentHeight - setSizeY) / 2;
			}
			if (posX < 0) {
				posX = 0;
			}
			if (posY < 0) {
				posY = 0;
			}
			dialog.setBounds(posX, posY, setSizeX, setSizeY);
		} else {
			setSizeX = dialog.getWidth();
			setSizeY = dialog.getHeight();
			int posX = 0;
			int posY = 0;
			if (parentComponent != null) {
				int parentWidth = parentComponent.getWidth();
				int parentHeight = parentComponent.getHeight();
				posX = parentComponent.getX() + (parentWidth - setSizeX) / 2;
				posY = parentComponent.getY() + (parentHeight - setSizeY) / 2;
			}
			if (posX < 0) {
				posX = 0;
			}
			if (posY < 0) {
				posY = 0;
			}
			dialog.setBounds(posX, posY, setSizeX, setSizeY);
		}
		return dialog;

	}

	/**
	 * Copies the array into a Vector and delegates to the Vector overload.
	 */
	public static Object getItemChooserDialog(Object[] values, int bdim,
			boolean listen) {
		Vector vo = new Vector();
		for (Object obj : values) {
			vo.add(obj);
		}
		return getItemChooserDialog(vo, bdim, listen);
	}

	/**
	 * Returns null when the dialog reports isAll(), otherwise its selected item.
	 */
	public static Object getItemChooserDialog(Vector values, int bdim,
			boolean doListen) {
		ItemChooserDialog dialog = new ItemChooserDialog(bdim, values, doListen);
		if (dialog.isAll()) {
			return null;
		} else {
			return dialog.getSelected();
		}
	}

	/**
	 * Builds an HTML ordered list, so ["a","b"] becomes "<ol><li>a</li><li>b</li></ol>", and an
	 * empty vector gives "<ol></ol>".
	 */
	public static String buildBulletedText(Vector<String> errors) {
		String text = "<ol>";
		for (String cs : errors) {
			text += "<li>" + cs + "</li>";
		}
		text += "</ol>";
		return text;

	}

	public static void bulletedOKDialog(Component component,
			Vector<String> errors, String title) {
		String text = buildBulletedText(errors);

		JOptionPane.showMessageDialog(component, "<html>" + text + "</html>",
				title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void bulletedWarningDialog(Component component,
			Vector<String> errors, String title) {
		String text = buildBulletedText(errors);
		JOptionPane.showMessageDialog(component, "<html>" + text + "</html>",
				title, JOptionPane.WARNING_MESSAGE);
	}

	public static void bulletedErrorDialog(Component component,
			Vector<String> errors, String title) {
		String text = buildBulletedText(errors);

		JOptionPane.showMessageDialog(component, "<html>" + text + "</html>",
				title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns the old, new and repeated password in that order, and only when the first button is
	 * chosen, since its index 0 equals OK_OPTION. Cancel (index 1) or closing (-1) returns null.
	 * The new and repeated entries are not compared here.
	 */
	public static String[] changePasswordDialog(Component component,
			String title) {
		JPanel panel = new JPanel(new MigLayout());
		JPasswordField oldPasswordField = new JPasswordField(10);
		panel.add(new JLabel("Parola actuala:"));
		panel.add(oldPasswordField, "wrap");
		JPasswordField newPasswordField = new JPasswordField(10);
		panel.add(new JLabel("Parola noua :"));
		panel.add(newPasswordField, "wrap");
		JPasswordField repPasswordField = new JPasswordField(10);
		panel.add(new JLabel("Parola din nou:"));
		panel.add(repPasswordField, "wrap");
		String buttons[] = { "OK", "Cancel" };
		int returnValue = JOptionPane.showOptionDialog(component, panel,
				title, JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[0]);

		if (returnValue == JOptionPane.OK_OPTION) {
			String[] concatResult = new String[3];
			concatResult[0] = new String(oldPasswordField.getPassword());
			concatResult[1] = new String(newPasswordField.getPassword());
			concatResult[2] = new String(repPasswordField.getPassword());
			return concatResult;
		} else {
			return null;
		}
	}

	/**
	 * Single-field version of the above that returns the entered text or null.
	 */
	public static String passwordDialog(Component component, String title) {
		JPanel panel = new JPanel(new MigLayout());
		JPasswordField oldPasswordField = new JPasswordField(10);
		panel.add(new JLabel("Parola actuala:"));
		panel.add(oldPasswordField, "wrap");
		String buttons[] = { "OK", "Cancel" };
		int returnValue = JOptionPane.showOptionDialog(component, panel,
				title, JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, buttons, buttons[0]);

		if (returnValue == JOptionPane.OK_OPTION) {
			return new String(oldPasswordField.getPassword());
		} else {
			return null;
		}
	}

	/**
	 * Shows the frame, restores it from a minimised state and brings it to the front before the
	 * error dialog, so the dialog appears over a visible parent.
	 */
	public static void errorDialogForceShow(Frame component, String str,
			String title) {
		if (component != null) {
			component.setVisible(true);
			component.setExtendedState(Frame.NORMAL);
			component.toFront();
		}
		errorDialog(component, str, title);
	}

	/**
	 * Restores and raises the frame the same way before asking for confirmation.
	 */
	public static boolean confirmDialogForceShow(Frame component,
			String str, String title) {
		if (component != null) {
			component.setVisible(true);
			component.setExtendedState(Frame.NORMAL);
			component.toFront();
		}
		return confirmDialog(component, str, title);
	}

}
