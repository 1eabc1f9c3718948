/*
 * Checks that the validators accept text only when all of it parses: null or blank text fails, a
 * leading space or a fraction fails an integer, a comma decimal fails a double, and a date must
 * exist and match the format.
 */
package ro.ixsanix.utils.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ro.prinezo.utils.noarch.Formatters;

public class ValidatorsTest {

    @Test
    public void acceptsOnlyTextThatParses() {
        assertFalse(Validators.correctString(null));
        assertFalse(Validators.correctString("  "));
        assertTrue(Validators.correctInteger("12"));
        assertFalse(Validators.correctInteger(" 12"));
        assertFalse(Validators.correctInteger("12.5"));
        assertTrue(Validators.correctDouble("12.50"));
        assertFalse(Validators.correctDouble("12,50"));
        assertTrue(Validators.correctBigInteger("1700000000000"));
        assertTrue(Validators.correctBoolean("TRUE"));
        assertFalse(Validators.correctBoolean("da"));
        // 2024 is a leap year, so its 29 February exists; 2023 has no such day.
        assertTrue(Validators.correctDate("2024-02-29", Formatters.DATE_FORMAT));
        assertFalse(Validators.correctDate("2023-02-29", Formatters.DATE_FORMAT));
        assertFalse(Validators.correctDate("29.02.2024", Formatters.DATE_FORMAT));
        // the datecs validators are the same checks
        assertFalse(ro.prinezo.drivers.datecs.gen3.noarch.Validators.correctDouble("abc"));
    }
}
