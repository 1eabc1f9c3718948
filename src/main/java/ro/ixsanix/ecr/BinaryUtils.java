package ro.ixsanix.ecr;

/**
 * Byte helpers for the binary register protocols.
 */
public class BinaryUtils {

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	/**
	 * Copies length characters of src from srcPos into dest from destPos, one byte each (the low
	 * 8 bits of the character).
	 */
	public static void copyAsciiBytes(String src, int srcPos, byte[] dest, int destPos, int length) {
		for (int i = 0; i < length; i++) {
			dest[destPos + i] = (byte) src.charAt(srcPos + i);
		}
	}

	/** The high hex digit of b, for 0x3A "3". */
	public static String firstHexDigitAsString(byte b) {
		return "" + HEX_DIGITS.charAt((b >> 4) & 0x0F);
	}

	/** The low hex digit of b, for 0x3A "A". */
	public static String secondHexDigitAsString(byte b) {
		return "" + HEX_DIGITS.charAt(b & 0x0F);
	}

	public static String toHexString(byte b) {
		return firstHexDigitAsString(b) + secondHexDigitAsString(b);
	}

	public static String toHexString(byte[] bytes) {
		return toHexString(bytes, 0, bytes.length);
	}

	/** Two hex digits per byte, separated by spaces: "02 3A FF". */
	public static String toHexString(byte[] bytes, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			if (i > offset) {
				sb.append(' ');
			}
			sb.append(firstHexDigitAsString(bytes[i])).append(secondHexDigitAsString(bytes[i]));
		}
		return sb.toString();
	}
}
