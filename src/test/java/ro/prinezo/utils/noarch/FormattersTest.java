/*
 * Checks that number parsing and formatting follow dot-decimal patterns whatever the default
 * locale is, and that the fixed 2, 3, 4 and 10 decimal formatters agree with getStringXDecimals.
 * Both tests change the default locale or global Utils flags and restore them in finally.
 */
package ro.prinezo.utils.noarch;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

import ro.ixsanix.utils.Utils;

public class FormattersTest {

    @Test
    public void parsesDotDecimalWhateverTheLocale() throws Exception {
        Locale old = Locale.getDefault();
        // The ro-RO locale writes decimals with a comma by default, so a dot-decimal result here
        // shows the formatters ignore the default locale.
        Locale.setDefault(new Locale("ro", "RO"));
        try {
            assertEquals(12.5, Formatters.NUMBER_10DECIMALS.parse("12.50").doubleValue(), 0);
            assertEquals(12.5, Utils.parseDouble("12.50"), 0);
            assertEquals(1234.5, Formatters.NUMBER_10DECIMALS_THOUSANDS.parse("1,234.50").doubleValue(), 0);
            assertEquals("12.50", Formatters.NUMBER_2DECIMALS_NO_TRUNC.format(12.5));
        } finally {
            Locale.setDefault(old);
        }
    }

    /** Each named variant formats as Utils.getStringXDecimals builds the same pattern by hand. */
    @Test
    public void variantsMatchGetStringXDecimals() {
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.US);
        // The global flags are saved so that finally can put them back for other tests.
        boolean thousands = Utils.numbersUseThousandsSeparator, all = Utils.forceShowAllDecimals;
        double v = 12345.5;
        try {
            // Bit 0 of i sets the thousands separator and bit 1 forces all decimals, so the four
            // passes cover every combination.
            for (int i = 0; i < 4; i++) {
                Utils.numbersUseThousandsSeparator = (i & 1) != 0;
                Utils.forceShowAllDecimals = (i & 2) != 0;
                assertEquals(Utils.getStringXDecimals(v, 2), Utils.getString2Decimals(v));
                assertEquals(Utils.getStringXDecimals(v, 3), Utils.getString3Decimals(v));
                assertEquals(Utils.getStringXDecimals(v, 4), Utils.getString4Decimals(v));
                assertEquals(Utils.getStringXDecimals(v, 10), Utils.getString10Decimals(v));
            }
            Utils.forceShowAllDecimals = true;
            Utils.numbersUseThousandsSeparator = true;
            // With both flags on, 12345.5 is shown with a comma for thousands and ten decimals.
            assertEquals("12,345.5000000000", Utils.getString10Decimals(v));
        } finally {
            Utils.numbersUseThousandsSeparator = thousands;
            Utils.forceShowAllDecimals = all;
            Locale.setDefault(old);
        }
    }
}
