/*
 * Lays out a 3x4 keypad of digits, OK and backspace and forwards each press straight to the
 * registered KeypadListeners; it keeps no entry text or value itself. Buttons are not focusable,
 * so clicks leave keyboard focus where it was.
 */
package ro.ixsanix.utils.gui.keypad;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ro.prinezo.utils.noarch.Logger;

public class VirtualKeypad extends JPanel
{
	/**
	 * Called in insertion order on every press; a listener added twice is called twice.
	 */
	private Vector<KeypadListener> listeners;
	private int fontSize;

	public void addKeypadListener(KeypadListener l)
	{
		listeners.add(l);
	}

	public VirtualKeypad(int font_size)
	{
		// Created before display, because the button actions iterate it.
		this.listeners = new Vector<KeypadListener>();

		this.fontSize = font_size;
		display(null);
	}

	/**
	 * fontSize is taken from the panel's default font, so digit buttons use that size and OK gets
	 * 2 more.
	 */
	public VirtualKeypad(String title)
	{
		this.listeners = new Vector<KeypadListener>();

		// Read before display, which uses it for every button font.
		this.fontSize = getFont().getSize();
		display(title);
	}

	private void display(String title)
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		if (title != null)
			setBorder(new TitledBorder(title));

		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 7, 7, 7);
		c.weightx = 1;
		c.weighty = 1;

		// Rows 0 to 2 hold 7 8 9, 4 5 6 and 1 2 3; row 3 holds OK, 0 and backspace.
		c.gridx = 0;
		c.gridy = 0;
		add(buildDigitButton(7), c);
		c.gridx = 1;
		c.gridy = 0;
		add(buildDigitButton(8), c);
		c.gridx = 2;
		c.gridy = 0;
		add(buildDigitButton(9), c);

		c.gridx = 0;
		c.gridy = 1;
		add(buildDigitButton(4), c);
		c.gridx = 1;
		c.gridy = 1;
		add(buildDigitButton(5), c);
		c.gridx = 2;
		c.gridy = 1;
		add(buildDigitButton(6), c);

		c.gridx = 0;
		c.gridy = 2;
		add(buildDigitButton(1), c);
		c.gridx = 1;
		c.gridy = 2;
		add(buildDigitButton(2), c);
		c.gridx = 2;
		c.gridy = 2;
		add(buildDigitButton(3), c);

		// The last row gets no bottom gap; the other rows keep 7.
		c.insets = new Insets(0, 7, 0, 7);
		c.gridx = 0;
		c.gridy = 3;
		JButton ok = new JButton("OK");
		ok.setFont(new Font(null, Font.BOLD, fontSize + 2));
		ok.setForeground(Color.RED);
		ok.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent e)
			{
				okPressed();
			}
		});
		ok.setFocusable(false);
		add(ok, c);

		c.gridx = 1;
		c.gridy = 3;
		add(buildDigitButton(0), c);

		c.gridx = 2;
		c.gridy = 3;
		JButton backspace = new JButton("<-");
		backspace.addActionListener(new ActionListener()
		{
			@Override
			public final void actionPerformed(ActionEvent e)
			{
				backspace();
			}
		});
		backspace.setFocusable(false);
		add(backspace, c);
	}

	private JButton buildDigitButton(int n)
	{
		JButton button = new JButton("" + n);
		button.setFont(new Font(null, Font.PLAIN, fontSize));
		button.addActionListener(new ActionListener()
		{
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
				} catch (NumberFormatException ex)
				{
					Logger.logException(this, ex);
				}
			}
		});
		button.setFocusable(false);
		return button;
	}

	private void okPressed()
	{
		for (KeypadListener l : listeners)
			l.okPressed();
	}

	private void backspace()
	{
		// Forwarded on every click, since this panel holds no text to check for emptiness.
		for (KeypadListener l : listeners)
			l.backspace();
	}

	private void digitPressed(int digit)
	{
		for (KeypadListener l : listeners)
			l.keypadPressed(digit);
	}
}
