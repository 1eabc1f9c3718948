package ro.ixsanix.ecr.datecs.nativeImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.EcrType;
import ro.ixsanix.ecr.datecs.nativeImpl.BonValidator.ERROR_FUNCTION;
import ro.ixsanix.ecr.datecs.nativeImpl.BonValidator.ERROR_TYPE;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.prinezo.utils.noarch.Logger;

/**
 * The native text the first-generation Datecs drivers take: BonValidator's gate, and the frame the
 * driver sends for a line (0x0A, command, 0x0D, CRC-16 with polynomial 0x8001 over command and
 * 0x0D, high byte first).
 */
public class NativeTextTest {

	@BeforeClass
	public static void start() {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log"); // as the program's starts do
		GuiUtils.daemon = true; // messages are printed, not shown in dialogs
	}

	@Test
	public void everyKindOfLineIsAcceptedAndABadLineRefusesTheReceipt() {
		String bon = "S,1,______,_,__;PAINE;2.50;2;1;1;0;\nC,1,______,_,__;1;10.00;;;;\nP,1,______,_,__;MULTUMIM;;;;;\n"
				+ "I,1,______,_,__;0;50.00;;;;\nT,1,______,_,__;0;10.00;;;;\nT,1,______,_,__;\nD,1,______,_,__;;;;;;;\n"
				+ "X,1,______,_,__;;;;;;;\nZ,1,______,_,__;;;;;;;\nA;;;Z;;;\nH,1,______,_,__;\nF,1,______,_,__;\n";
		Vector<String> lines = Utils.getLines(bon);
		assertTrue(BonValidator.correctBon(lines));
		lines.add("S,1,______,_,__;PAINE;doi lei;2;1;1;0;");
		assertFalse(BonValidator.correctBon(lines));
	}

	@Test
	public void saleLineIsFramedWithItsCrc() {
		Product p = Wrapper.getMessageFromString("S,7,______,_,__;paine;2.5;2;1;1;0;", 0, 0, 0, null);
		String command = "L;7;PAINE                 ;2.50;2.000;1;1;0;0;0;";
		byte[] frame = p.getRawMessage();
		byte[] expected = new byte[command.length() + 4];
		expected[0] = 0x0A;
		int crc = 0;
		for (int i = 0; i <= command.length(); i++) {
			int b = i < command.length() ? command.charAt(i) : 0x0D;
			expected[i + 1] = (byte) b;
			crc ^= b << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x8001 : crc << 1) & 0xffff;
			}
		}
		expected[command.length() + 2] = (byte) (crc >> 8);
		expected[command.length() + 3] = (byte) crc;
		assertArrayEquals(expected, frame);
		assertEquals(MessageTypes.PRODUCT, p.getItemType());
	}

	/** A receipt's cancel re-sends each sale at the price the sale was sent with. */
	@Test
	public void cancelLineCarriesTheScaledSalePrice() {
		Vector<Product> sold = new Vector<Product>();
		sold.add(Wrapper.getMessageFromString("S,7,______,_,__;paine;250;2;1;1;0;", 2, 0, 0, null));
		Product cancel = (Product) Wrapper.getAnulareForProducts(sold).get(0);
		assertEquals(2.50, cancel.getItemPrice(), 0);
		assertEquals(-2, cancel.getItemQuantity(), 0);
	}

	private static Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> generalErrors(String bon) {
		Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> general = new Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>();
		new BonValidator().checkForErrors(bon, EcrType.Datecs_DP25, null, false, 2, 3, general, 0, 0, 0, 1, null, false);
		return general;
	}

	/** The validator's total: a whole-number payment is in lei, and a surcharge (code 0) raises the total. */
	@Test
	public void validatorTotalCountsWholePaymentsAndSurcharges() {
		assertEquals(0, generalErrors("S,1,______,_,__;PAINE;100.00;1;1;1;1;\nT,1,______,_,__;0;100;;;;\n").size());
		Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> general = generalErrors(
				"S,1,______,_,__;PAINE;10.00;1;1;1;1;\nC,1,______,_,__;0;10.00;;;;\nT,1,______,_,__;0;10.00;;;;\n");
		assertEquals(ERROR_TYPE.TOTALUL_NU_ACOPERA_PRODUSELE, general.get(0).get(ERROR_FUNCTION.ERROR));
	}
}
