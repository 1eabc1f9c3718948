/*
 * Feeds one XML receipt with two products and two payments through two paths. First it goes
 * through a driver whose printBonFiscal only records its arguments, then straight through
 * GenericXmlHandler. The tests check the total, the receipt ids and the sum of the payments given.
 */
package ro.ixsanix.ecr;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;

/**
 * What an XML receipt hands to the driver: its total and its ids.
 */
public class GenericXmlHandlerTest {

	private static final String RECEIPT = "<receipt bonId=\"B17\" idOrder=\"42\">"
			+ "<product label=\"Paine\" price=\"2.50\" priceOriginal=\"2.50\" quantity=\"2\" vatRate=\"9\""
			+ " productCode=\"1\" group=\"1\" vat=\"B\" department=\"1\"/>"
			+ "<product label=\"Apa\" price=\"4.00\" priceOriginal=\"5.00\" quantity=\"1\" vatRate=\"19\""
			+ " productCode=\"2\" group=\"1\" vat=\"A\" department=\"1\"/>"
			+ "<payment type=\"Card\" amount=\"6.50\"/><payment type=\"Cash\"/></receipt>";

	private static String receiptFile() throws Exception {
		File f = new File("handler-receipt.xml");
		Files.write(f.toPath(), RECEIPT.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void processXmlPassesTotalAndIds() throws Exception {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log");
		// Holds total, idBon and idOrder as printBonFiscal receives them.
		final Object[] got = new Object[3];
		AbstractCashRegister ecr = new AbstractCashRegister() {
			public void printBonFiscal(Vector<EcrSale> sales, double total, Vector<EcrPlata> plati, TipPlata cashDefault,
					Vector<String> comments, String idBon, int idOrder) {
				got[0] = total;
				got[1] = idBon;
				got[2] = idOrder;
			}

			public void forceTotal() {
			}
		};
		ecr.buildConfiguration(new Properties());
		ecr.processXml(receiptFile());
		// Paine 2.50 x 2 = 5.00 plus Apa 4.00 x 1 = 4.00 gives 9.00; Apa's priceOriginal of 5.00
		// plays no part.
		assertEquals(9.0, (Double) got[0], 0.001);
		assertEquals("B17", got[1]);
		// idOrder arrives as the int 42 from idOrder="42".
		assertEquals(42, got[2]);
	}

	/** A payment without an amount is the default one, which takes the rest: it adds nothing. */
	@Test
	public void totalPlatiCountsGivenAmounts() throws Exception {
		GenericXmlHandler handler = new GenericXmlHandler(new GenericXmlHandlerInterface() {
			// Returns each code unchanged, so the payment types go through as written.
			public String getEcrPaymentCode(String paymentCode) {
				return paymentCode;
			}
		});
		Utils.importXml(handler, receiptFile());
		// Card 6.50 counts, while Cash has no amount and adds nothing, giving 6.50.
		assertEquals(6.5, handler.getTotalPlati(), 0.001);
	}
}
