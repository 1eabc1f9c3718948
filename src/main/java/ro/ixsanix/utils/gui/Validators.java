package ro.ixsanix.utils.gui;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Verificari de text introdus: nenul, nu doar spatii, si (dupa caz) se poate citi ca numar,
 * boolean sau data.
 */
public class Validators {

    public static boolean correctString(String value) {
        return value != null && !value.trim().equals("");
    }

    /**
     * Integer.parseInt nu accepta spatii, deci " 5" nu este corect.
     */
    public static boolean correctInteger(String value) {
        if (!correctString(value)) return false;
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Punctul este separatorul de decimale ("12.50"), ca la Double.parseDouble folosit de apelanti.
     */
    public static boolean correctDouble(String value) {
        if (!correctString(value)) return false;
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Intreg lung (long), cum il citesc apelantii cu Long.parseLong.
     */
    public static boolean correctBigInteger(String value) {
        if (!correctString(value)) return false;
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean correctBoolean(String value) {
        return correctString(value) && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"));
    }

    /**
     * Data trebuie sa fie reala (nu 2024-02-30) si sa ocupe tot textul.
     */
    public static boolean correctDate(String value, SimpleDateFormat sdf) {
        if (!correctString(value)) return false;
        SimpleDateFormat strict = (SimpleDateFormat) sdf.clone();
        strict.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        return strict.parse(value, pos) != null && pos.getIndex() == value.length();
    }
}
