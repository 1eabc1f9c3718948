/*
 * Holds a number typed either on on-screen buttons or on the keyboard into the red text field at
 * the top. Each input path (digit, decimal point, backspace) edits the string valueS.
 * updateValue() then parses that string into value and copies it into the field, and afterwards
 * every registered KeypadListener is told what was pressed; Enter only notifies listeners. The
 * constructor calls the overridable display(), which builds the buttons through initButtons() and
 * then places them, so subclasses change the layout by overriding display().
 */
package ro.ixsanix.utils.gui.keypad;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ro.ixsanix.utils.Utils;
import ro.prinezo.utils.noarch.Logger;

public class VirtualKeypad2 extends JPanel {

	/**
	 * Listeners are called in the order they were added.
	 */
	private Vector<KeypadListener> listeners = new Vector<KeypadListener>();

	protected int fontSize;

	protected JTextField _number = new JTextField();
	
	protected JTextField _valueLine = new JTextField();

	/**
	 * Text as entered; value holds its parsed number and _number shows this text.
	 */
	private String valueS = "";

	private double value;

	private boolean enforceIntegers;

	protected Insets buttonMargin = null;

	protected Insets buttonInsets;

	protected int buttonFill;

	protected JButton decimal;

	protected JButton backspace;
	
	protected boolean addValueLine = false;

	public String getValueS() {
		return valueS;
	}

	public void addKeypadListener(KeypadListener listener) {
		listeners.add(listener);
	}

	public VirtualKeypad2(int fontSize, boolean enforceIntegers) {
		this(fontSize, enforceIntegers, null, new Insets(0, 7, 7, 7), GridBagConstraints.BOTH, false);
	}

	public VirtualKeypad2(int fontSize, boolean enforceIntegers, Insets buttonMargin, Insets buttonInsets,
			int buttonFill) {
		this(fontSize, enforceIntegers, buttonMargin, buttonInsets, buttonFill,false);
	}

	public VirtualKeypad2(int fontSize, boolean enforceIntegers, Insets buttonMargin, Insets buttonInsets,
			int buttonFill,boolean addValueLine) {
		this.enforceIntegers = enforceIntegers;
		this.fontSize = fontSize;
		this.buttonMargin = buttonMargin;
		this.buttonInsets = buttonInsets;
		this.buttonFill = buttonFill;
		// Set before display() runs because an overriding display() reads addValueLine during
		// construction.
		this.addValueLine=addValueLine;
		display(null);
	}

	public void setNumberEditable(boolean editable) {
		_number.setEditable(editable);
	}

	protected void initButtons() {
		// The field is not editable, so its text changes only through updateValue(); the listener
		// below reads the keys instead.
		_number.setEditable(false);
		_number.setFont(new Font(null, Font.BOLD, fontSize + 2));
		_number.setForeground(Color.RED);
		_number.addKeyListener(new KeyListener() {

			@Override
			public final void keyTyped(KeyEvent e) {
			}

			@Override
			public final void keyReleased(KeyEvent e) {
				if ((e.getKeyChar() >= '0') && (e.getKeyChar() <= '9')) {
					// For example '7' minus '0' gives 7.
					int c = e.getKeyChar();
					c -= '0';
					digitPressed(c);
				} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					backspace();
				}

				else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					enterPressed();
				}

				else if (e.getKeyChar() == '.' && !enforceIntegers && !valueS.contains(".")) {
					decimalPressed();
				} else {
					System.out.println("char REFUSED : keychar " + e.getKeyChar() + " keycode : " + e.getKeyCode());
				}
			}

			@Override
			public final void keyPressed(KeyEvent arg0) {
			}

		});
		decimal = new JButton(".");
		decimal.setFont(new Font(null, Font.BOLD, fontSize + 2));
		decimal.setForeground(Color.RED);

		decimal.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				decimalPressed();
			}
		});
		decimal.setFocusable(false);
		decimal.setMargin(buttonMargin);

		backspace = new JButton("<-");
		backspace.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent arg0) {
				backspace();
			}
		});
		backspace.setForeground(Color.RED);
		backspace.setFont(new Font(null, Font.BOLD, fontSize + 2));
		backspace.setFocusable(false);
		backspace.setMargin(buttonMargin);
	}

	protected void display(String title) {
		initButtons();
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		if (title != null) {
			this.setBorder(new TitledBorder(title));
		}
		gbc.fill = buttonFill;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = buttonInsets;

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		this.add(_number, gbc);

		gbc.gridwidth = 1;
		gbc.gridy++;
		gbc.gridx = 0;
		this.add(buildDigitButton(7), gbc);
		gbc.gridx = 1;
		this.add(buildDigitButton(8), gbc);
		gbc.gridx = 2;
		this.add(buildDigitButton(9), gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		this.add(buildDigitButton(4), gbc);
		gbc.gridx = 1;
		this.add(buildDigitButton(5), gbc);
		gbc.gridx = 2;
		this.add(buildDigitButton(6), gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		this.add(buildDigitButton(1), gbc);
		gbc.gridx = 1;
		this.add(buildDigitButton(2), gbc);
		gbc.gridx = 2;
		this.add(buildDigitButton(3), gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		this.add(decimal, gbc);
		gbc.gridx = 1;
		this.add(buildDigitButton(0), gbc);
		gbc.gridx = 2;
		this.add(backspace, gbc);
	}

	protected JButton buildDigitButton(int digit) {
		JButton b = new JButton(digit + "");
		b.setFont(new Font(null, Font.PLAIN, fontSize));
		b.addActionListener(new ActionListener() {

			@Override
			public final void actionPerformed(ActionEvent e) {
				// The action command defaults to the button label, so the label "7" parses to 7.
				String actionCommand = e.getActionCommand();
				try {
					int value = Integer.parseInt(actionCommand);
					digitPressed(value);
				} catch (NumberFormatException ex) {
					Logger.logException(this, ex);

				}
			}
		});
		b.setFocusable(false);
		b.setMargin(buttonMargin);
		return b;
	}

	private void decimalPressed() {
		// updateValue() and the listeners run even when the point is refused.
		if (!valueS.contains(".") && !enforceIntegers) {
			valueS += ".";
			System.out.println("DECIMAL POINT ACCEPTED");
		}
		updateValue();
		for (KeypadListener l : listeners) {
			l.decimalPressed();
		}
	}

	private void backspace() {
		// Drops the last character, so "12." becomes "12". On an empty string nothing changes and
		// no listener is notified.
		if (valueS.length() > 0) {
			valueS = valueS.substring(0, valueS.length() - 1);
			updateValue();
			for (KeypadListener l : listeners) {
				l.backspace();
			}
		}
	}

	private void digitPressed(int value) {
		valueS += value;
		updateValue();
		for (KeypadListener l : listeners) {
			l.keypadPressed(value);
		}
	}

	private void enterPressed() {
		for (KeypadListener l : listeners) {
			l.enterPressed();
		}
	}

	private void updateValue() {
		System.out.println("Values : " + valueS);
		try {
			value = Utils.parseDouble(valueS);
		} catch (NumberFormatException e) {
			// When parsing fails, an empty string or integer mode clears both the text and value
			// to empty and zero. Otherwise the text is kept and value keeps its last parsed
			// number.
			if (enforceIntegers || valueS.isEmpty()) {
				value = 0;
				valueS = "";
			}
		} finally {
			// Placed in finally so the field shows valueS whether or not parsing succeeded.
			_number.setText(valueS);
		}
	}

	public void setNumber(double value) {
		// The helper turns the number into text, which is then parsed back so value and the field
		// follow it.
		valueS = Utils.getString3Decimals(value);
		updateValue();
	}

	public void reset() {
		valueS = "";
		updateValue();
	}

	public double getValue() {
		return value;
	}

	@Override
	public void requestFocus() {
		_number.requestFocus();
	}
	
	/**
	 * The line appears only where a display() layout adds it, as VirtualKeypad5 does when
	 * addValueLine is set.
	 */
	public void setValueLine( String s){
		_valueLine.setText(s);
	}

}
