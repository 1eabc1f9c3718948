/*
 * Translates text commands into framed byte messages for a fiscal device and parses the device's
 * replies. getMessageFromString picks a command by the input's first character and rewrites it as
 * device command text. constructMessage wraps that text with start and end markers and a CRC, and
 * the frame is returned in a Product with a MessageTypes value and the source text. parse takes
 * the first six bytes of a reply as the series and classifies the reply by the first byte of its
 * third ';'-separated field; parseTypeA reads the fields of 'A' replies. getAnulareForProducts
 * reparses stored sale lines with negated quantities.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.util.Date;
import java.util.Map;
import java.util.Vector;

import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.TextUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Wrapper {
	private static Crc crc = new Crc();

	/**
	 * Returns null for an unknown first character, for a 'C' type other than 0 or 1, or for an 'A'
	 * reply naming neither X nor Z. Any exception inside the switch is logged and also gives null.
	 * An empty message throws from charAt before the try.
	 */
	public static Product getMessageFromString(String message, int nrDecimalsQte, int doubleMonetaryDecimals, int saptamanaFCAsCautat, Map<Integer, Integer> mapPaymentTypes) {
		char firstChar = message.charAt(0);
		try {
			switch (firstChar) {
				// Comanda X fiscal
				case 'X': {
					// Any text after 'X' is ignored and the fixed X command is always sent.
					return new  Product( constructMessage("A;;;X;;;"), MessageTypes.X, message);
				}
				case 'Z': {
					// The test uses everything from the first ';' on. Without a ';', indexOf gives
					// -1, substring throws and the method returns null.
					String sub = message.substring(message.indexOf(';'), message.length());
					// A '0' anywhere in the tail sends the X command instead: "Z;0;" sends X,
					// while "Z;1;" sends Z with type ZGOLIRE.
					if (sub.contains("0")) {
						String fullmessage = "A;;;X;;;";
						Logger.logDebugVerbose("Wrapper", "X : fullmessage : \"" + fullmessage + "\"");
						return new  Product(  constructMessage(fullmessage), MessageTypes.X, message);
					}
					String fullmessage = "A;;;Z;;;";
					Logger.logDebugVerbose("Wrapper", "Z : fullmessage : \"" + fullmessage + "\"");
					return new  Product( constructMessage(fullmessage), MessageTypes.ZGOLIRE, message);

				}
				case 'A':// raspuns ca facem z
				 {
					// The tail keeps its fields behind an 'A'. X is checked before Z, so a tail
					// holding both is classed as X.
					String sub = message.substring(message.indexOf(';'), message.length());
					String fullmessage = "A" + sub;
					if (sub.contains("X")) {
						return new  Product( constructMessage(fullmessage), MessageTypes.X, message);
					} else if (sub.contains("Z")) {
						return new  Product( constructMessage(fullmessage), MessageTypes.ZGOLIRE, message);
					}
					return null;
				}


				// Total
				case 'T': {
					// Field 1 is the payment type and field 2 the optional amount. A missing or
					// non-integer type falls back to "E;0;;;;;".
					Vector winPOSsplit = UtilsNoarch.splitString(message, ';');
					if (winPOSsplit.size() <= 1) {
						return new Product(constructMessage("E;0;;;;;"), MessageTypes.TOTAL, message);
					}
					if (winPOSsplit.size() >= 2) {
						String paymentTypeNable_temp = (String) winPOSsplit.get(1);

						if (Validators.correctInteger(paymentTypeNable_temp) == false) {
							return new Product(constructMessage("E;0;;;;;"), MessageTypes.TOTAL, message);
						}

						Integer paymentTypeNable = Integer.parseInt(paymentTypeNable_temp);
						/** Modificam tipul paymentTypeNable cu param Virtual pay Type */
						if (mapPaymentTypes != null && mapPaymentTypes.get(paymentTypeNable) != null) {
							paymentTypeNable = mapPaymentTypes.get(paymentTypeNable);
						}

						if (paymentTypeNable == 8) { // Trimitem comanda de printare copie fiscala
							return new Product(constructMessage("E;8;;;;;"), MessageTypes.COPIE, message);
						}

						if (winPOSsplit.size() > 2) {
							String paymentTypeAmount_temp = (String) winPOSsplit.get(2);
							// A parsable amount is scaled by doubleMonetaryDecimals when that is
							// positive, rounded up to two decimals and sent as
							// "E;<type>;<amount>;;;;". Otherwise the amount field is left empty.
							if (Validators.correctDouble(paymentTypeAmount_temp)) {

								if (doubleMonetaryDecimals > 0)
									paymentTypeAmount_temp = UtilsNoarch.getDoubleWithDecimalPoint(paymentTypeAmount_temp, doubleMonetaryDecimals);

								double paymentTypeAmount = Double.parseDouble(paymentTypeAmount_temp);
								paymentTypeAmount = FloatUtils.roundDoubleUp(paymentTypeAmount, 2);
								String replyMessage = paymentTypeNable + ";" + Utils.getString2DecimalsNoTrunc(paymentTypeAmount) + ";;;;";
								String fullmessage;
								fullmessage = "E;" + replyMessage;
								return new Product(constructMessage(fullmessage), MessageTypes.TOTAL, message);
							} else {
								String fullmessage;

								fullmessage = "E;" + paymentTypeNable + ";;;;;";
								return new Product(constructMessage(fullmessage), MessageTypes.TOTAL, message);
							}
						} else {
							String fullmessage;

							fullmessage = "E;" + paymentTypeNable + ";;;;;";
							return new Product(constructMessage(fullmessage), MessageTypes.TOTAL, message);

						}
					}
				}

				// Every path of the 'T' case returns, so control never falls through into this
				// case.
				case 'S': {
					// S,<code>,...;<description>;<price>;<qte>;<tax1>;<tax2>;<tax3>;
					String code = message.substring(2, message.indexOf(',', 2));
					// The code runs from index 2 up to the next ','. Each later field is cut
					// between consecutive ';'; a missing separator makes substring throw, so the
					// method returns null.
					int startDescription = message.indexOf(';', 2) + 1;
					String description = message.substring(startDescription, message.indexOf(';', startDescription));
					int startPrice = message.indexOf(';', startDescription) + 1;
					String price = message.substring(startPrice, message.indexOf(';', startPrice));
					int startQte = message.indexOf(';', startPrice) + 1;
					String qte = message.substring(startQte, message.indexOf(';', startQte));
					int startTax1 = message.indexOf(';', startQte) + 1;
					String tax1 = message.substring(startTax1, message.indexOf(';', startTax1));
					int startTax2 = message.indexOf(';', startTax1) + 1;
					String tax2 = message.substring(startTax2, message.indexOf(';', startTax2));
					int startTax3 = message.indexOf(';', startTax2) + 1;
					String tax3 = message.substring(startTax3, message.indexOf(';', startTax3));

					// Only the device line gets the getStringMaxSize(22) and upper-cased
					// description; the Product keeps the original text.
					String printedDescription = UtilsNoarch.getStringMaxSize(22, description, ' ', false);
					printedDescription = printedDescription.toUpperCase();

					// nrDecimalsQte scales the price string only; the quantity is parsed as given.
					if (nrDecimalsQte > 0)
						price = UtilsNoarch.getDoubleWithDecimalPoint(price, nrDecimalsQte);

					double pricef = Utils.parseDouble(price);
					double qtef = Utils.parseDouble(qte);

					// A negative price moves its sign onto the quantity: price -2.5 with quantity
					// 1 becomes price 2.5 with quantity -1. The line and the Product therefore
					// carry a non-negative price.
					if (pricef < 0) {
						pricef = -pricef;
						qtef = -qtef;
					}

					String message_temp = ";"+Utils.getString2DecimalsNoTrunc(pricef)+";"+Utils.getString3DecimalsNoTrunc(qtef)+";"+tax1+";"+tax2+";"+tax3+";0;0;";
					String fullmessage = "L;"+code+";"+printedDescription+message_temp;

					byte[] outputbuffer = constructMessage(fullmessage);
					return new Product(outputbuffer, description, pricef, qtef, message);

				}
				case 'P': {
					// Everything from the first ';' is upper-cased and sent behind 'X', so
					// "P;hello;" becomes "X;HELLO;".
					String comment = message.substring(message.indexOf(';')).toUpperCase();

					String fullmessage = "X" + comment;
					return new Product(constructMessage(fullmessage), MessageTypes.COMMENTS, message);

				}

				case 'I': {
					// The tail from the first ';' is sent unchanged behind 'I'.
					String comment = message.substring(message.indexOf(';'), message.length());
					String fullmessage = "I" + comment;

					return new Product(constructMessage(fullmessage), MessageTypes.SERTAR, message);
				}

		    	case 'C':
				{
					String comment = message.substring(message.indexOf(';'), message.length());
					String fullmessage = "C" + comment;

					// C;0;10.000000;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;
					int startType = message.indexOf(';')+1;
					String type = message.substring(startType, message.indexOf(';', startType));

					int startValue = message.indexOf(';', startType)+1;
					String value = message.substring(startValue, message.indexOf(';', startValue));

					// A non-integer type throws, so the method returns null.
					int t = Integer.parseInt(type);
					double v = Utils.parseDouble(value);

					if (t == 1)
					{
						// discount
						return new Product(constructMessage(fullmessage), v, MessageTypes.DISCOUNT, message);
					}
					else if (t == 0)
					{
						// adaos
						return new Product(constructMessage(fullmessage), v, MessageTypes.ADAOS, message);
					}
					// Any other type leaves the switch, and the method returns null.
					break;
				}

		    	case 'H':
				{
					// 'H' and 'F' send fixed commands, and any arguments in the input are dropped.
					String fullmessage = "H;;;;;;";

					return new Product(constructMessage(fullmessage), MessageTypes.BLOCARE_TASTATURA, message);
				}

			    case 'F':
				{
					String fullmessage = "F;;;;;;";

					return new Product(constructMessage(fullmessage), MessageTypes.DEBLOCARE_TASTATURA, message);
				}

			    case 'D': {
				// 'D' sends the same copy command that payment type 8 sends in the 'T' case.
				String fullmessage = "E;8;;;;;";

				return new Product(constructMessage(fullmessage), MessageTypes.COPIE, message);
			    }
			}
		} catch (Exception ex) {
			Logger.logException(Wrapper.class.getName(), ex);
		}
		return null;
	}

	/**
	 * Builds a frame: 0x0A, the text bytes, 0x0D and the CRC (high, low)
	 * computed over the text followed by 0x0D.
	 *
	 * @param text
	 *            String, the command text
	 *
	 * @return byte [], the frame to send
	 */
	public static byte[] constructMessage(String text) {
		// rez is the CRC input, holding the text and end marker without the start marker. temp is
		// the frame: the text length plus four bytes for start, end and the two CRC bytes. Each
		// char is cast to a byte, so only its low eight bits are sent.
		byte[] rez = new byte[256];
		byte[] temp = new byte[text.length() + 4];
		Logger.logDebugVerbose("Wrapper", "TEXT = " + text);

		int i = 0;
		int j = 0;
		temp[i++] = Constants.BEG;
		for (j = 0; j < text.length(); j++, i++) {
			rez[j] = temp[i] = (byte) text.charAt(j);
		}
		rez[j++] = Constants.END;
		temp[i++] = Constants.END;
		// The CRC covers j bytes, the text plus the end marker. For a three-character text, j is 4
		// and the frame is 7 bytes long.
		short crc = Crc.crcFast(rez, j);
		short crc_high = (short)(crc >> 8);
		byte crc_low = (byte)crc;
		temp[i++] =(byte) crc_high;
		temp[i] = crc_low;
		return temp;
	}

	/**
	 * The scan is bounded by the full data length.
	 */
	public static ArrivedMessage parse(Message message) {
		byte[] array = message.getData();
		int pos = array.length;
		return Wrapper.parse(array, pos);
	}

	/**
	 * pos bounds only the field scan; the series read and parseTypeA use the whole array. The
	 * reply is stamped with the current time before parsing.
	 */
	public static ArrivedMessage parse(byte[] array, int pos) {
		String inc = TextUtils.getHexString(array, true);
		ArrivedMessage a = new ArrivedMessage(array);
		a.setReceivedAt(new Date());

		StringBuilder field = new StringBuilder();
		try {
			int fieldNumber = 0;
			/** FRAME */
			field.delete(0, field.length());

			// The first six bytes become the series, or all of them when the array is shorter.
			for (int i = 0; i < array.length && i < 6; i++) {
				field.append((char) array[i]);
			}

			a.setSeria(field.toString());

			field.delete(0, field.length());

			// Fields are counted by ';', and only bytes within field 2 are classified. F and B
			// mark an error. 7, 3 and 1 set the matching type and the scan goes on. A passes the
			// array to parseTypeA. Any other byte leaves the type unchanged.
			for (int count = 0; count < pos; count++) {
				if (fieldNumber == 2) {
					switch ((char) array[count]) {
					case 'F':
						Logger.logVerbose(Wrapper.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + inc);
						return markError(a);
					case 'B':
						Logger.logVerbose(Wrapper.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + inc);
						return markError(a);
					case '7':
						Logger.logVerbose(Wrapper.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + inc);
						a.setType(ArrivedMessage.TYPE_7);
						break;
					case '3':
						Logger.logVerbose(Wrapper.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + inc);
						a.setType(ArrivedMessage.TYPE_3);
						break;
					case '1':
						Logger.logVerbose(Wrapper.class.getName(), "\nWARNING: RESPONSE NOT A: \n" + inc);
						a.setType(ArrivedMessage.TYPE_1);
						break;
					case 'A':
						return parseTypeA(a, array);
					}
					// This extra step skips the classified byte, so the ';' test looks at the byte
					// after it.
					count++;
				}
				if (count < pos && array[count] == ';') {
					fieldNumber++;
				}
			}
			return a;
		} catch (Exception ex) {
			// Any exception, such as a non-numeric field in parseTypeA, returns the partly filled
			// reply with its error flag set.
			a.setError_Message(true);
			Logger.logException("Wrapper.parse ", ex);
			return a;
		}
	}

	/**
	 * Counts ';' from the start of the array and returns right after reading field 8. For
	 * "0;12;A;;;34;10.50;;5;" the index is 12 and IDLE is true because field 3 is empty. NrBon is
	 * 34, the total is parsed from "10.50" and NrZ is 5.
	 */
	private static ArrivedMessage parseTypeA(ArrivedMessage a, byte[] array) throws NumberFormatException {
		a.setType(ArrivedMessage.TYPE_A);
		StringBuilder field = new StringBuilder();
		int currentField = 0;
		/** CONTENT */
		for (int index = 0; index < array.length; index++) {
			if (currentField == 1) {
				index = readField(field, array, index);
				String inx = field.toString();
				// An empty field sets index 0. A non-numeric field throws NumberFormatException to
				// parse.
				if (inx.length() > 0) {
					a.setIndex(Integer.parseInt(inx));
				} else {
					a.setIndex(0);
				}
			} else if (currentField == 3) {
				index = readField(field, array, index);
				if (field.length() > 0) {
					a.setIDLE(false);
				} else {
					a.setIDLE(true);
				}
			} else if (currentField == 5) {
				index = readField(field, array, index);
				String nrB = field.toString();
				Logger.logVerbose("Wrapper.parseTypeA.nrBon = ", nrB);
				// An empty field leaves NrBon unchanged.
				if (nrB.length() > 0) {
					a.setNrBon(Integer.parseInt(nrB));

				}
			} else if (currentField == 6) {
				index = readField(field, array, index);
				String totalS = field.toString();

				Logger.logVerbose("Wrapper.parseTypeA.total = ", totalS);
				if (totalS.length() > 0) {
					a.setTotal(Utils.parseDoubleIgnoreThousands(totalS));
				} else {
					a.setTotal(0.0);
				}
			} else if (currentField == 8) {
				index = readField(field, array, index);
				String number_Z = field.toString();
				Logger.logVerbose("Wrapper.parseTypeA.nrZ", number_Z);
				if (number_Z.length() > 0) {
					a.setNrZ(Integer.parseInt(number_Z));
				}
				return a;
			}
			// readField returns the position of the closing ';', so this test counts that ';' and
			// the next pass starts on the following field.
			if (array[index] == ';') {
				currentField++;
			}
		}
		return a;
	}

	/**
	 * Reads the field starting at index into field.
	 *
	 * @return the position of the closing ';', or index if there is none
	 */
	private static int readField(StringBuilder field, byte[] a, int index) {
		// If no ';' follows, the field holds the rest of the array and the start index is
		// returned.
		field.delete(0, field.length());
		for (int i = index; i < a.length; i++) {
			if (a[i] == ';') {
				index = i;
				break;
			}
			field.append((char) a[i]);
		}
		return index;
	}

	/**
	 * Marks the message as an erroneous reply.
	 *
	 * @param a
	 *            : arrived message
	 * @return: the arrived message
	 */
	private static ArrivedMessage markError(ArrivedMessage a) {
		// Error replies also get TYPE_A, so only the error flag separates them from good 'A'
		// replies.
		a.setType(ArrivedMessage.TYPE_A);
		a.setError_Message(true);
		return a;
	}

	/**
	 * Builds a total through the 'T' branch with no payment map and no scaling.
	 */
	public static Product buildTotal() {
		String replyMessage = "T,1,______,_,__;";
		return getMessageFromString(replyMessage, 0, 0, 0, null);
	}
	
    /**
     * Goes through the 'P' branch, so the text is upper-cased and sent behind 'X' with type
     * COMMENTS.
     */
    public Product buildNoLicenseMessage() {
	String fullmessage = "P;----------------;NO LICENSE;----------------;POS-VENDOR.EXAMPLE;----------------;";
	return getMessageFromString(fullmessage, 0, 0, 0, null);
    }
    
    /**
     * Keeps, in list order, Products of type PRODUCT with a positive quantity and skips the rest.
     * A non-Product element throws ClassCastException. Only lines that reparse are added.
     */
    public static Vector getAnulareForProducts(Vector vprodusepeBon) {
    	Vector vanulari = new Vector();
    	
    	for (int index=0; index < vprodusepeBon.size(); index++)
    	{
    		Product p = (Product)vprodusepeBon.get(index);
    		if (p.getItemType() == MessageTypes.PRODUCT && p.getItemQuantity() > 0)
    		{
    			// Re-send the sale line with a negated quantity to cancel it
    				String message = p.getSource();
    				// The source must still have the 'S' layout: a code from index 2 up to ',',
    				// then description, price and quantity between ';'.
    				String code = message.substring(2, message.indexOf(',', 2));
                    int startDescrSigla = message.indexOf(';', 2)+1;
                    String description = message.substring(startDescrSigla, message.indexOf(';', startDescrSigla));
                    int startPrice = message.indexOf(';', startDescrSigla)+1;
                    // The sale line's price as it was scaled when the sale line was built
                    String price = Utils.getString2DecimalsNoTrunc(p.getItemPrice());

                    int startQte = message.indexOf(';', startPrice)+1;
                    // A leading '-' is added to the original quantity text, so 2 becomes -2.
                    String qte = "-"+message.substring(startQte, message.indexOf(';', startQte));
                    int startFullMessage = message.indexOf(';', startQte)+1;

					// The source's price field is replaced by the stored price p:
					// "S,123,x;Apa;5;2;1;0;0;" becomes "S,123,x;Apa;p;-2;1;0;0;".
					String fullstring = message.substring(0, message.indexOf(';')+1);

                    description = description.length() > 22 ? description.substring(0, 22) : description;
					fullstring += description+";"+price+";"+qte+message.substring(startFullMessage-1, message.length());
					
					// All scaling parameters are 0: the price above is already scaled.
					Product pAnulare =  Wrapper.getMessageFromString(fullstring, 0, 0, 0, null);
					
					if (pAnulare != null)
						vanulari.add(pAnulare);
    		}
    	}
    	
    	return vanulari;
    }
    
}
