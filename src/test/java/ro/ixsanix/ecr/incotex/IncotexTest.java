/*
 * Drives the incotex Generic driver through an IncotexRegisterStandIn register on a loopback TCP
 * port, built from the shipped configuration. start sets up the register and the driver once for
 * all tests. Each receipt test clears the register's journal, submits XML or sale objects, and
 * waits with await until a closing line shows up, then checks the printed lines in order. The last
 * test builds a payment frame and parses a reply without the link.
 */
package ro.ixsanix.ecr.incotex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrFactory;
import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessagePayment;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageResponse;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.prinezo.utils.noarch.Logger;
import standin.incotex.IncotexRegisterStandIn;

/** incotex.Generic as the command line builds it, printing through the register stand-in. */
public class IncotexTest {
	private static IncotexRegisterStandIn register;
	private static AbstractCashRegister ecr;

	@BeforeClass
	public static void start() throws Exception {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log");
		GuiUtils.daemon = true;
		// start returns the type it is declared with, so the result is cast back to read getPort
		// and the journal.
		register = (IncotexRegisterStandIn) new IncotexRegisterStandIn(0).start();
		Properties p = new Properties();
		p.load(new FileInputStream("conf/ecr/incotex.Generic.properties"));
		p.setProperty("ecrPort", "tcp=127.0.0.1=" + register.getPort());
		EcrFactory.launcherProperties.put("incotex.Generic", p);
		ecr = EcrLogic.getInstance(new String[] {"-ecrType", "incotex.Generic"}, true, null).getEcr();
	}

	/**
	 * Polls the joined journal every 100 ms, at most 100 times. It returns the journal whether or
	 * not the text appeared, so the caller's assertion shows the whole journal when it fails.
	 */
	private static String await(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !String.join("\n", register.journal).contains(text); i++) {
			Thread.sleep(100);
		}
		return String.join("\n", register.journal);
	}

	/**
	 * Writes to the same incotex.xml on every call, overwriting the previous body.
	 */
	private static String xml(String body) throws Exception {
		File f = new File("incotex.xml");
		Files.write(f.toPath(), body.getBytes("UTF-8"));
		return f.getPath();
	}

	/** -file: discounted sale, payment, the rest in cash (no default payment type), comment, close. */
	@Test
	public void receiptFromXml() throws Exception {
		register.journal.clear();
		ecr.processXml(xml("<receipt bonId=\"7\" idOrder=\"3\">"
				+ "<product label=\"Paine\" price=\"4.50\" priceOriginal=\"5.00\" quantity=\"2\" vatRate=\"9\" productCode=\"1\" group=\"1\" vat=\"B\" department=\"1\"/>"
				+ "<ad text=\"Va multumim!\"/><payment type=\"Card\" amount=\"5\"/></receipt>"));
		String j = await("INCHIS");
		// The sale is printed at priceOriginal 5.00 with a discount of 2 × 0.50 = 1.00, giving
		// 9.00. The card pays 5.00 as N, and the remaining 4.00 goes to P. The ad text follows the
		// payments.
		assertTrue(j, j.contains("Paine 2.0 x 5.00 -1.00 = 9.00 B\nPLATA N 5.00\nPLATA P 4.00\nVa multumim!\nTOTAL 9.00 REST 0.00"));
	}

	/** Sale objects paid short with no default payment type (EcrMain -scalaFile, the window). */
	@Test
	public void saleObjectsPaidShort() throws Exception {
		register.journal.clear();
		Vector<EcrSale> sales = new Vector<EcrSale>();
		sales.add(new EcrSale("Lapte", 2, 6.5, 6.5, 0, 1, "1", 1, "A", 9));
		EcrPlata card = new EcrPlata();
		card.setEcrMapping("N");
		card.setSuma(10);
		Vector<EcrPlata> payments = new Vector<EcrPlata>();
		payments.add(card);
		// 2 × 6.5 = 13 is the total passed in; the 10 paid by N leaves 3.00 for P.
		ecr.printBonFiscal(sales, 13, payments, null, new Vector<String>(), "", -1);
		String j = await("INCHIS");
		assertTrue(j, j.contains("PLATA N 10.00\nPLATA P 3.00\nTOTAL 13.00 REST 0.00"));
	}

	/** <extraCommand>: X, cash in, cash out and Z. */
	@Test
	public void reportsAndCashFromXml() throws Exception {
		register.journal.clear();
		ecr.processXml(xml("<commands><extraCommand operation=\"xReport\"/><extraCommand operation=\"addCash\" params=\"100\"/>"
				+ "<extraCommand operation=\"removeCash\" params=\"30\"/><extraCommand operation=\"zReport\"/></commands>"));
		String j = await("RAPORT Z");
		// (?s) lets .* match across line breaks; the regex also fixes the order X, cash in, cash
		// out, Z.
		assertTrue(j, j.matches("(?s)RAPORT X.*\nINTRODUCERE NUMERAR 100.00\nSCOATERE NUMERAR 30.00\nRAPORT Z .*"));
	}

	/** 01 LEN SEQ CMD DATA 05 BCC 03 as the Datecs family; the reply's SEQ gives the packet number back. */
	@Test
	public void frameAndChecksum() {
		IncotexMessagePayment m = new IncotexMessagePayment("P", 12.5);
		m.setPacketNo(2);
		// LEN is 0x20 + 11 and SEQ is 0x20 + 2. The bytes from LEN to 05 sum to 0x01D6, and each
		// nibble is added to 0x30, so D is sent as 0x3D rather than 'D'.
		byte[] expected = {0x01, 0x2B, 0x22, 0x35, 0x09, 'P', '1', '2', '.', '5', '0', 0x05, 0x30, 0x31, 0x3D, 0x36, 0x03};
		assertArrayEquals(expected, m.getBytes());
		// A reply whose SEQ byte is 0x22 gives back packet number 2.
		assertEquals(2, new IncotexMessageResponse(new byte[] {0x01, 0x2B, 0x22, 0x35, 0x04, 0x03}).getPacketNo());
	}
}
