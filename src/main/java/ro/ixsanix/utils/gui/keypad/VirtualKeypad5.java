/*
 * Lays out the same keypad as VirtualKeypad2 in phone order, with 1-2-3 on top, and can add a
 * read-only value line under the number field. Only display() is overridden, so input handling and
 * listeners come from the parent.
 */
package ro.ixsanix.utils.gui.keypad;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.border.TitledBorder;

public class VirtualKeypad5 extends VirtualKeypad2 {

	public VirtualKeypad5(int fontSize, boolean enforceIntegers, boolean addValueLine) {
		this(fontSize, enforceIntegers, null, new Insets(0, 7, 7, 7), GridBagConstraints.BOTH,addValueLine);
	}

	public VirtualKeypad5(int fontSize, boolean enforceIntegers, Insets buttonMargin, Insets buttonInsets,
			int buttonFill, boolean addValueLine) {
		super(fontSize, enforceIntegers, buttonMargin, buttonInsets, buttonFill,addValueLine);
	}

	@Override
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
		
		// The value line takes row 1 and pushes the digit rows down by one, so digits 1 to 3 land
		// on row 2 instead of row 1.
		if(addValueLine){
			_valueLine.setEditable(false);
			_valueLine.setFont(new Font(null, Font.BOLD, fontSize + 2));
			_valueLine.setForeground(Color.RED);
			gbc.gridy = gbc.gridy + 1;
			this.add(_valueLine, gbc);
		}

		// Back to one column per button, since the number field and the value line each span all
		// three columns.
		gbc.gridwidth = 1;
		gbc.gridy++;
		gbc.gridx = 0;
		this.add(buildDigitButton(1), gbc);
		gbc.gridx = 1;
		this.add(buildDigitButton(2), gbc);
		gbc.gridx = 2;
		this.add(buildDigitButton(3), gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		this.add(buildDigitButton(4), gbc);
		gbc.gridx = 1;
		this.add(buildDigitButton(5), gbc);
		gbc.gridx = 2;
		this.add(buildDigitButton(6), gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		this.add(buildDigitButton(7), gbc);
		gbc.gridx = 1;
		this.add(buildDigitButton(8), gbc);
		gbc.gridx = 2;
		this.add(buildDigitButton(9), gbc);
		gbc.gridy++;
		// The bottom row holds the decimal point, 0 and backspace, as in the parent layout.
		gbc.gridx = 0;
		this.add(decimal, gbc);
		gbc.gridx = 1;
		this.add(buildDigitButton(0), gbc);
		gbc.gridx = 2;
		this.add(backspace, gbc);
	}

}
