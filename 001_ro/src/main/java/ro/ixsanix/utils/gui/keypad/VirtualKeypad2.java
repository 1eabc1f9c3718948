/*
 * Builds a number-entry panel: a red text field above a grid of digit, decimal-point and backspace
 * buttons. The typed text is kept in valueS and its parsed number in value. Button clicks and key
 * releases in the field edit valueS, call updateValue to parse it and write it back into the
 * field, then tell every KeypadListener. Enter only notifies listeners. The field clears itself
 * whenever it gains focus, and requestFocus is routed to it.
 */
package ro.ixsanix.utils.gui.keypad;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ro.ixsanix.utils.Utils;
import ro.prinezo.utils.noarch.Logger;

public class VirtualKeypad2 extends JPanel
{
	/**
	 * Called in insertion order; a listener added twice is called twice.
	 */
	private Vector<KeypadListener>	listeners;
	private int						fontSize;

	protected JTextField			_number	= new JTextField();
	/**
	 * Entry text, starting empty; the field is always redrawn from it, never read back.
	 */
	private String					valueS	= "";
	/**
	 * Last number parsed from valueS, returned by getValue.
	 */
	private double					value;
	private boolean					enforceNumbers;

	protected Insets		buttonMargin, buttonInsets;
	protected int			buttonFill;
	protected JButton		decimal;
	protected JButton		backspace;

	public String getValueS()
	{
		return valueS;
	}

	public void addKeypadListener(KeypadListener l)
	{
		listeners.add(l);
	}

	public VirtualKeypad2(int font_size, boolean enforceNumbers)
	{
		this(font_size, enforceNumbers, null, new Insets(0, 7, 7, 7), GridBagConstraints.BOTH);
	}

	public VirtualKeypad2(int fontSize, boolean enforceNumbers, Insets buttonMargin, Insets buttonInsets, int buttonFill)
	{
		this.listeners = new Vector<KeypadListener>();

		this.enforceNumbers = enforceNumbers;
		this.fontSize = fontSize;
		this.buttonMargin = buttonMargin;
		this.buttonInsets = buttonInsets;
		this.buttonFill = buttonFill;

		// Runs last because initButtons and display read fontSize, the insets and buttonFill; a
		// subclass overriding initButtons is called here before its own fields are initialized.
		display(null);
	}

	public void setNumberEditable(boolean isEditable)
	{
		_number.setEditable(isEditable);
	}

	/**
	 * Override this if more buttons are desired
	 */
	protected void initButtons()
	{
		_number.setEditable(false);
		_number.setFont(new Font(null, Font.BOLD, fontSize + 2));
		_number.setForeground(Color.RED);
		_number.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e)
			{
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				// && binds tighter than ||, so a digit always appends, and '.' appends unless
				// enforceNumbers is on and valueS already has one; with enforceNumbers, "1.5"
				// stays "1.5".
				if ((e.getKeyChar() >= '0') && (e.getKeyChar() <= '9') ||
				    (e.getKeyChar() == '.') && (!(valueS.contains(".") && enforceNumbers)))
					valueS += e.getKeyChar();

				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
				{
					// Math.max keeps the end at 0, so backspace on "" leaves it empty instead of
					// throwing.
					int endIndex = Math.max(0, valueS.length() - 1);
					valueS = valueS.substring(0, endIndex);
				}

				// Enter returns before updateValue, so only listeners hear of it and the field is
				// not redrawn.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					enterPressed();
					return;
				}

				updateValue();
			}

			@Override
			public void keyPressed(KeyEvent e)
			{

			}
		});
		_number.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e)
			{
			}

			@Override
			public void focusGained(FocusEvent e)
			{
				// Every time the field gains focus the entry is cleared, including focus sent by
				// requestFocus below.
				reset();
			}
		});

		decimal = new JButton(".");
		decimal.setFont(new Font(null, Font.BOLD, fontSize + 2));
		decimal.setForeground(Color.RED);
		decimal.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e)
			{
				decimalPressed();
			}
		});
		// Non-focusable buttons leave focus in the field, so a click does not trigger the
		// focus-gained reset.
		decimal.setFocusable(false);
		decimal.setMargin(buttonMargin);

		backspace = new JButton("<-");
		backspace.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e)
			{
				backspace();
			}
		});
		backspace.setForeground(Color.RED);
		backspace.setFont(new Font(null, Font.BOLD, fontSize + 2));
		backspace.setFocusable(false);
		backspace.setMargin(buttonMargin);
	}

	protected void display(String title)
	{

		initButtons();
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		if (title != null)
			setBorder(new TitledBorder(title));

		c.fill = buttonFill;
		c.anchor = GridBagConstraints.CENTER;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = buttonInsets;

		// Row 0 is the field across all three columns; rows 1 to 4 hold 7 8 9, 4 5 6, 1 2 3 and .
		// 0 <-.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		add(_number, c);
		// Set back to 1 so each button takes a single column.
		c.gridwidth = 1;

		c.gridy++;
		c.gridx = 0;
		add(buildDigitButton(7), c);
		c.gridx = 1;
		add(buildDigitButton(8), c);
		c.gridx = 2;
		add(buildDigitButton(9), c);

		c.gridy++;
		c.gridx = 0;
		add(buildDigitButton(4), c);
		c.gridx = 1;
		add(buildDigitButton(5), c);
		c.gridx = 2;
		add(buildDigitButton(6), c);

		c.gridy++;
		c.gridx = 0;
		add(buildDigitButton(1), c);
		c.gridx = 1;
		add(buildDigitButton(2), c);
		c.gridx = 2;
		add(buildDigitButton(3), c);

		c.gridy++;
		c.gridx = 0;
		add(decimal, c);

		c.gridx = 1;
		add(buildDigitButton(0), c);

		c.gridx = 2;

		add(backspace, c);
	}

	protected JButton buildDigitButton(int n)
	{
		JButton button = new JButton("" + n);
		button.setFont(new Font(null, Font.PLAIN, fontSize));
		button.addActionListener(new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e)
			{
				// With no action command set, Swing uses the button label, so this is n as text
				// and parseInt gives n back.
				String buf = e.getActionCommand();
				try
				{
					int d = Integer.parseInt(buf);
					digitPressed(d);
				}
				catch (NumberFormatException ex)
				{
					Logger.logException(this, ex);
				}
			}
		});
		button.setFocusable(false);
		button.setMargin(buttonMargin);
		return button;
	}

	private void decimalPressed()
	{
		if (!(valueS.contains(".") && enforceNumbers))
			valueS += ".";
		updateValue();
		// Listeners hear the press even when the dot was refused.
		for (KeypadListener l : listeners)
			l.decimalPressed();
	}

	private void backspace()
	{
		// On an empty entry nothing changes and no listener is told.
		if (valueS.length() > 0)
		{
			valueS = valueS.substring(0, valueS.length() - 1);
			updateValue();
			for (KeypadListener l : listeners)
				l.backspace();
		}
	}

	private void digitPressed(int digit)
	{
		// Appends the digit's text, so 1 then 2 gives "12".
		valueS += digit;
		updateValue();
		for (KeypadListener l : listeners)
			l.keypadPressed(digit);
	}

	private void enterPressed()
	{
		for (KeypadListener l : listeners)
			l.enterPressed();
	}

	/**
	 * With enforceNumbers, text that fails to parse is cleared and value becomes 0. Without it, an
	 * empty entry gives 0, and other text is kept while value holds the last number that parsed.
	 * Either way the field is always
	 * synced.
	 */
	private void updateValue()
	{
		try
		{
			value = Utils.parseDouble(valueS);
		}
		catch (NumberFormatException e)
		{
			if (enforceNumbers || valueS.isEmpty())
			{
				value = 0;
				valueS = "";
			}
		}
		finally
		{
			_number.setText(valueS);
		}
	}

	/**
	 * Sets the number to have 3 decimals
	 */
	public void setNumber(double d)
	{
		// The formatted text replaces the whole entry; updateValue then parses it back into value.
		valueS = Utils.getString3Decimals(d);
		updateValue();
	}

	public void reset()
	{
		valueS = "";
		updateValue();
	}

	public double getValue()
	{
		// Not parsed on demand; without enforceNumbers it may lag the text shown.
		return value;
	}

	@Override
	public void requestFocus()
	{
		_number.requestFocus();
	}
}
