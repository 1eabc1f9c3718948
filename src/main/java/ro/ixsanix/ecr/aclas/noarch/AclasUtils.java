/*
 * Static helpers that check text input, fit labels to a width, scale doubles to fixed-point longs,
 * dump bytes as hex and split strings.
 */
package ro.ixsanix.ecr.aclas.noarch;

import java.util.StringTokenizer;
import java.util.Vector;

import ro.ixsanix.utils.Utils;

public class AclasUtils {

    /**
     * @param value
     * @return true daca value este diferit de null si trim-uit exista caractere pentru el
     */
    public static boolean correctString(final String value) {
        if (value != null && !value.trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the untrimmed text, so " 5" passes correctString but fails Integer.parseInt.
     */
    public static boolean correctInteger(final String s) {
        if (correctString(s)) {
            try {
                Integer.parseInt(s);
                return true;
            } catch (final NumberFormatException ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only a NumberFormatException from Utils.parseDouble counts as invalid.
     */
    public static boolean correctFloat(final String s) {
        if (correctString(s)) {
            try {
                Utils.parseDouble(s);
                return true;
            } catch (final NumberFormatException ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Cuts longer text to size; shorter text is padded to size only when dots is given, on the
     * left when left is true. Example: size 5, "ab", '.', left gives "...ab"; null counts as
     * empty.
     */
    public static String getStringMaxSize(final int size, String nameRaw, final Character dots,
                                          final boolean left) {
        String name;

        if (nameRaw == null) {
            nameRaw = "";
        }
        if (nameRaw.length() > size) {
            name = nameRaw.substring(0, size);
        } else {
            if (nameRaw.length() < size) {
                if (dots != null) { // fill with dots
                    name = nameRaw;
                    for (int i = nameRaw.length(); i < size; i++) {
                        if (left) {
                            name = dots + name;
                        } else {
                            name = name + dots;
                        }
                    }
                } else {
                    name = nameRaw;
                }
            } else {
                name = nameRaw;
            }

        }
        return name;
    }


    /**
     * Example: 3.14159 at precision 2 gives Math.round(314.159) = 314.
     */
    public static long convertToLong(final double number, final int precision) {
        return Math.round(Math.pow(10, precision) * number);
    }

    /**
     * Bytes are read as 0 to 255 and printed without leading zeros, so 0x05 gives "5" and -64
     * gives "C0"; with spacing on, every byte, the last one too, is followed by a space.
     */
    public static String getHexString(final byte[] b, final boolean spaceBetweenBytes) {
        final StringBuffer result = new StringBuffer();
        for (int j = 0; j < b.length; j++) {
            short buctel = b[j];
            if (buctel < 0) {
                buctel = (short) (b[j] + 256);
            }
            result.append(Integer.toHexString(buctel));
            if (spaceBetweenBytes) {
                result.append(' ');
            }

        }
        return result.toString().toUpperCase();
    }

    /**
     * StringTokenizer skips empty fields, so "a,,b" split on ',' gives [a, b].
     */
    public static Vector splitString(final String msg, final char sep) {

        final StringTokenizer st = new StringTokenizer(msg, String.valueOf(sep));
        final Vector items = new Vector();
        while (st.hasMoreTokens()) {
            items.add(st.nextToken());
        }
        return items;
    }
}
