package ro.ixsanix.ecr.aclas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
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
import ro.ixsanix.ecr.aclas.noarch.messages.AClasMessageResponse;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageDrawerCashEntry;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.prinezo.utils.noarch.Logger;
import standin.aclas.AclasRegisterStandIn;

/** aclas.Generic as the command line builds it, printing through the register stand-in. */
public class AclasTest {
	private static AclasRegisterStandIn register;
	private static AbstractCashRegister ecr;

	@BeforeClass
	public static void start() throws Exception {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log");
		GuiUtils.daemon = true;
		new File("_ecr_aclas_persistent_products_list_0").delete();
		register = (AclasRegisterStandIn) new AclasRegisterStandIn(0).start();
		ecr = build(register.getPort());
	}

	private static AbstractCashRegister build(int port) throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream("conf/ecr/aclas.Generic.properties"));
		p.setProperty("ecrPort", "tcp=127.0.0.1=" + port);
		EcrFactory.launcherProperties.put("aclas.Generic", p);
		return EcrLogic.getInstance(new String[] {"-ecrType", "aclas.Generic"}, true, null).getEcr();
	}

	/** Waits for the stand-in to print a line holding text and the driver to drop the job; returns the journal. */
	static String await(AclasRegisterStandIn r, String text, AbstractCashRegister driver) throws InterruptedException {
		for (int i = 0; i < 600 && (!String.join("\n", r.journal).contains(text) || driver.getNoOfBonsToPrint() > 0); i++) {
			Thread.sleep(100);
		}
		return String.join("\n", r.journal);
	}

	static String xml(String body) throws Exception {
		File f = new File("aclas.xml");
		Files.write(f.toPath(), body.getBytes("UTF-8"));
		return f.getPath();
	}

	/** -file: discount and markup per product, both footer lines, the rest on the default payment. */
	@Test
	public void receiptFromXml() throws Exception {
		register.journal.clear();
		ecr.processXml(xml("<receipt bonId=\"7\" idOrder=\"3\">"
				+ "<product label=\"Paine\" price=\"4.50\" priceOriginal=\"5.00\" quantity=\"2\" vatRate=\"9\" productCode=\"1\" group=\"1\" vat=\"B\" department=\"1\"/>"
				+ "<product label=\"Apa\" price=\"2.20\" priceOriginal=\"2.00\" quantity=\"1\" vatRate=\"19\" productCode=\"2\" group=\"1\" vat=\"A\" department=\"1\"/>"
				+ "<ad text=\"Va multumim!\"/><ad text=\"Reveniti\"/><payment type=\"Cash\" amount=\"5\"/></receipt>"));
		String j = await(register, "INCHIS", ecr);
		assertTrue(j, j.contains("Paine 2.0 x 5.00 = 10.00 1\nDISCOUNT -1.00\nApa 1.0 x 2.00 = 2.00 1\nMAJORARE 0.20\n"
				+ "PLATA 0 5.00\nPLATA 0 6.20\nVa multumim!\nReveniti\nTOTAL 11.20 REST 0.00"));
	}

	/** An adaos line is a markup on the product before it. */
	@Test
	public void adaosIsAMarkup() throws Exception {
		register.journal.clear();
		ecr.processXml(xml("<receipt bonId=\"8\" idOrder=\"4\">"
				+ "<product label=\"Paine\" price=\"5.00\" priceOriginal=\"5.00\" quantity=\"2\" vatRate=\"9\" productCode=\"1\" group=\"1\" vat=\"B\" department=\"1\"/>"
				+ "<adaos percent=\"10\"/><payment type=\"Cash\" amount=\"11\"/></receipt>"));
		String j = await(register, "INCHIS", ecr);
		assertTrue(j, j.contains("Paine 2.0 x 5.00 = 10.00 1\nADAOS 1.00\nPLATA 0 11.00\nTOTAL 11.00 REST 0.00"));
	}

	/** Sale objects paid short with no default payment type: the rest is forced, the receipt leaves the queue. */
	@Test
	public void saleObjectsPaidShort() throws Exception {
		register.journal.clear();
		Vector<EcrSale> sales = new Vector<EcrSale>();
		sales.add(new EcrSale("Lapte", 2, 6.5, 6.5, 0, 1, "1", 1, "A", 9));
		EcrPlata card = new EcrPlata();
		card.setEcrMapping("1");
		card.setSuma(10);
		Vector<EcrPlata> payments = new Vector<EcrPlata>();
		payments.add(card);
		ecr.printBonFiscal(sales, 13, payments, null, new Vector<String>(), "", -1);
		String j = await(register, "sertar", ecr);
		assertTrue(j, j.contains("PLATA 1 10.00\nPLATA 0 3.00\nTOTAL 13.00 REST 0.00"));
		assertEquals(0, ecr.getNoOfBonsToPrint());
	}

	/** <extraCommand>: cash in, cash out and Z each reach the register (X goes as Z does). */
	@Test
	public void reportsAndCashFromXml() throws Exception {
		register.journal.clear();
		ecr.processXml(xml("<commands><extraCommand operation=\"addCash\" params=\"100\"/>"
				+ "<extraCommand operation=\"removeCash\" params=\"30\"/><extraCommand operation=\"zReport\"/></commands>"));
		String j = await(register, "RAPORT Z", ecr);
		assertTrue(j, j.matches("(?s).*INTRODUCERE NUMERAR 100.00.*SCOATERE NUMERAR 30.00.*RAPORT Z .* INTRODUS 100.00 SCOS 30.00.*"));
	}

	/** The print queue: a job queued while the register is away is kept in the working directory and printed once it answers. */
	@Test
	public void queueWaitsForTheRegister() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		AbstractCashRegister away = build(port);
		away.printZ();
		Thread.sleep(1500);
		assertEquals(1, away.getNoOfBonsToPrint());
		assertEquals(1, new AclasPersistentListDefaultImpl(0).size());
		AclasRegisterStandIn late = (AclasRegisterStandIn) new AclasRegisterStandIn(port).start();
		await(late, "RAPORT Z", away);
		assertEquals(0, away.getNoOfBonsToPrint());
	}

	/** Request frame: C0 seq AA 55 cmd data cs C0C0C0, cs the inverted low byte of the sum; a reply is read from its status byte. */
	@Test
	public void frameAndChecksum() {
		AclasMessageDrawerCashEntry m = new AclasMessageDrawerCashEntry(500);
		m.setPacketNo(0x28);
		assertArrayEquals(AclasMessageDrawerCashEntry.getTestMessage(), m.getBytes());
		byte[] error = {(byte) 0xC0, 0x28, (byte) 0xAA, 0x55, '0', '1', '0', '2', 0x00, (byte) 0xC0};
		assertEquals("0102", new AClasMessageResponse(error).getErrorCodeDecimal());
	}
}
