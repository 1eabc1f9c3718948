/*
 * Starts the mercury Generic driver as the program does, with its port found through
 * ecrPortFilters set to the pseudo-terminal of a MercuryRegisterStandIn register. start clears the
 * saved receipts and leaves the saved port empty, so detection has to go through the filter. Tests
 * feed XML, reports and a file in the non-fiscal folder, then wait in journalWhen for a line in
 * the register's journal. One test checks frames and replies directly, without the port.
 */
package ro.ixsanix.ecr.mercury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.ecr.EcrFactory;
import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.mercury.nativeImpl.bons.ReportType;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.DailyReport;
import ro.ixsanix.ecr.mercury.nativeImpl.responses.ResponseCloseFiscalReceipt;
import ro.prinezo.utils.noarch.Logger;
import standin.mercury.MercuryRegisterStandIn;

/**
 * mercury.Generic started as the program starts it, its port the pseudo-terminal of the stand-in
 * register.
 */
public class MercuryTest {

	private static MercuryRegisterStandIn register;
	private static AbstractCashRegister ecr;

	@BeforeClass
	public static void start() throws Exception {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log");
		register = new MercuryRegisterStandIn().start();
		Properties p = new Properties();
		p.load(new FileInputStream("conf/ecr/mercury.Generic.properties"));
		p.setProperty("ecrPortFilters", register.getPortName());
		p.setProperty("errorNotifications", "false");
		// Deleting the saved receipts keeps an earlier run's queue from printing into this
		// journal.
		new File("driver/mercury/bons").delete();
		// an empty saved port (the register is then found by the port filter)
		new File("driver/mercury").mkdirs();
		Files.write(new File("driver/mercury/last_detected").toPath(), new byte[0]);
		EcrFactory.launcherProperties.put("mercury.Generic", p);
		ecr = EcrLogic.getInstance(new String[] { "-ecrType", "mercury.Generic" }, true, null).getEcr();
	}

	@AfterClass
	public static void stop() {
		ecr.stopECR();
	}

	/**
	 * Joins a copy of the journal, so the list is not iterated while it may still grow. It polls
	 * every 100 ms up to 200 times, then fails with the missing line and the journal.
	 */
	private static String journalWhen(String line) throws Exception {
		for (int i = 0; i < 200; i++) {
			String journal = String.join("\n", new ArrayList<String>(register.journal));
			if (journal.contains(line)) {
				return journal;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not printed: " + line + "\n" + register.journal);
	}

	@Test
	public void xmlReceiptIsPrinted() throws Exception {
		File xml = new File("mercury-receipt.xml");
		Files.write(xml.toPath(), ("<receipt bonId=\"B1\" idOrder=\"7\">"
				+ "<product label=\"Paine\" price=\"2.50\" priceOriginal=\"2.50\" quantity=\"2\" vatRate=\"9\""
				+ " productCode=\"1\" group=\"1\" vat=\"B\" department=\"1\"/>"
				+ "<product label=\"Apa\" price=\"3.00\" priceOriginal=\"3.50\" quantity=\"1\" vatRate=\"19\""
				+ " productCode=\"2\" group=\"1\" vat=\"A\" department=\"1\"/>"
				+ "<ad text=\"Multumim\"/><payment type=\"Card\" amount=\"5.00\"/></receipt>").getBytes(StandardCharsets.UTF_8));
		ecr.processXml(xml.getPath());
		String journal = journalWhen("INCHIS");
		// Apa prints at its price 3.00, with no discount from 3.50. 5.00 + 3.00 = 8.00, the card
		// pays 5.00 as N, and P takes the remaining 3.00.
		assertTrue(journal, journal.contains("Paine 2.0 x 2.50 = 5.00 B\nApa 1.0 x 3.00 = 3.00 A\nMultumim\n"
				+ "PLATA N 5.00\nPLATA P 3.00\nTOTAL 8.00 REST 0.00"));
	}

	@Test
	public void reportsAndNonFiscalText() throws Exception {
		ecr.printX();
		ecr.printZ();
		// A file placed in this folder is printed as a non-fiscal receipt.
		File text = new File("out/mercury.Generic/nefiscal/comanda.txt");
		text.getParentFile().mkdirs();
		Files.write(text.toPath(), "Comanda 12\r\n\r\nMasa 3\n".getBytes(StandardCharsets.UTF_8));
		String journal = journalWhen("Masa 3\nBON NEFISCAL");
		assertTrue(journal, journal.contains("RAPORT X") && journal.contains("RAPORT Z"));
		// The empty CRLF line is dropped, and the lines are printed before BON NEFISCAL.
		assertTrue(journal, journal.contains("Comanda 12\nMasa 3\n"));
		assertFalse(text.exists());
	}

	@Test
	public void framesAndReplies() {
		// LEN 0x25 covers five bytes and SEQ is 0x21. The sum 0x25 + 0x21 + 0x45 + 0x32 + 0x05 =
		// 0x00C2 is sent nibble by nibble plus 0x30, as 30 30 3C 32.
		assertEquals("01 25 21 45 32 05 30 30 3C 32 03", BinaryUtils.toHexString(new DailyReport(ReportType.DAILY_X).getBytes(1)));
		// 01 LEN SEQ CMD "4,2" 04 S0..S5 05 BCC 03
		byte[] reply = { 1, 0x2E, 0x21, 0x38, '4', ',', '2', 4, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
				(byte) 0x80, (byte) 0x80, 5, '0', '0', '0', '0', 3 };
		assertEquals(3, new ResponseCloseFiscalReceipt(reply).getReceiptId());
		assertFalse(new ResponseCloseFiscalReceipt(reply).isError());
		reply[9] = (byte) 0x82; // S1 bit 1: command not allowed now
		assertTrue(new ResponseCloseFiscalReceipt(reply).isError());
	}
}
