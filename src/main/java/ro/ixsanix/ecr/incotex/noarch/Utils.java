/*
 * Static helpers for fixed-format text: two-decimal number formatting, cutting or padding to a set
 * width, and checks that a string is non-blank and parses as a decimal or an int.
 */
package ro.ixsanix.ecr.incotex.noarch;

import java.text.DecimalFormat;

public class Utils {

	/**
	 * Always prints two decimals and at least one integer digit, using the default locale's
	 * separator. For example, 3.5 gives "3.50" and 0.125 rounds half-even to "0.12".
	 */
	public static final DecimalFormat NUMBER_2DECIMALS_NO_TRUNC = new DecimalFormat(
			"###0.00");

	public static String getString2DecimalsNoTrunc(double num) {
		return NUMBER_2DECIMALS_NO_TRUNC.format(num);
	}
	
	/**
	 * A null str counts as empty. Longer strings are cut to their first size chars, and shorter
	 * ones are padded with ch at the front or back up to size. For example, size 5, "ab", '0' and
	 * prepend give "000ab". A null ch leaves short strings unchanged.
	 */
	public static String getStringMaxSize(int size, String str, Character ch, boolean prepend_ch) {
		if (str == null) str = "";
		if (str.length() > size) {
			return str.substring(0, size);
		}
		
		if (str.length() < size) {
			String new_str = str;
			if (ch != null) {
				// Despite its name, this counts the current length upward until it reaches size.
				int missing = str.length();
				while (missing < size) {
					if (prepend_ch) {
						new_str = ch.charValue() + new_str;
					} else {
						new_str += ch.charValue();
					}
					missing++;
				}
			}
			return new_str;
		}
		return str;
	}
	

	public static boolean correctFloat(String input) {
		boolean ok;
		if (!correctString(input)) {
			ok = false;
		} else {
			// Parsing is delegated to ro.ixsanix.utils.Utils.parseDouble, and only
			// NumberFormatException counts as a bad number.
			try {
				ro.ixsanix.utils.Utils.parseDouble(input);
				ok = true;
			} catch (NumberFormatException nfe) {
				ok = false;
			}
		}
		return ok;
	}

	public static boolean correctString(String input) {
		boolean ok;
		// Null, empty or whitespace-only input fails.
		if (input == null || input.trim().equals("")) {
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}

	public static boolean correctInteger(String input) {
		boolean ok = true;
		if (correctString(input)) {
			try {
				Integer.parseInt(input);
			} catch (NumberFormatException nfe) {
				ok = false;
			}
		} else {
			ok = false;
		}
		return ok;
	}
}
