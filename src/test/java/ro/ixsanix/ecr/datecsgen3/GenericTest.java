/*
 * Runs the gen3 Generic driver end to end against a Dp25StandIn register reached over a loopback
 * TCP port, with one driver and one register shared by every test. start wires the driver to the
 * register and adds a listener that records each finished receipt by unique id. Tests submit jobs
 * and then poll the register's journal, its counters or that record through await and printed,
 * because the work is done on the driver's thread. State carries over between tests, whatever
 * their order, so checks compare against values read first: the Z number, the cash, the last
 * document.
 */
package ro.ixsanix.ecr.datecsgen3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrFactory;
import ro.ixsanix.ecr.EcrFeedbackInterface;
import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.datecs.nativeImpl.MP55Impl;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.ReadingDate;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.OpenFiscalReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.PrintFreeFiscalText;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Sale;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier;
import ro.prinezo.utils.noarch.Logger;
import standin.datecsgen3.Dp25StandIn;

/**
 * datecsgen3.Generic built as the program builds it (EcrLogic, the shipped conf with the port of a
 * register stand-in started here), each job run through its driver thread and the TCP link.
 */
public class GenericTest {

	/**
	 * Two sales, 2.50 × 2 + 4.00 × 1 = 9.00, paid with 10.00; several tests reuse it, each under
	 * its own unique id.
	 */
	private static final String NATIVE = "S,1,______,_,__;PAINE;2.50;2;1;1;1;0;0;\nS,1,______,_,__;LAPTE;4.00;1;1;1;2;0;0;\n"
			+ "T,1,______,_,__;0;10.00;;;;\n";
	/**
	 * The folder the driver watches for non-fiscal text files, set as nonfiscalReceiptLocation in
	 * start.
	 */
	private static final File NONFISCAL = new File("out/datecsgen3-nefiscal");

	private static Dp25StandIn register;
	private static AbstractCashRegister ecr;
	/** bonFinished arguments by unique id: idBon, nrBon, numarZ */
	private static final Map<String, int[]> finished = new ConcurrentHashMap<String, int[]>();

	@BeforeClass
	public static void start() throws Exception {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log");
		GuiUtils.daemon = true;
		// Removing the persistent queue and feedback lists keeps receipts or feedback left by an
		// earlier run from being replayed or matched here.
		new File("_datecs_gen3_persistent_product_list").delete();
		new File("_datecs_gen3_persistent_feedback_list").delete();
		NONFISCAL.mkdirs();
		// The register is created with port 0 and its real port is read back through getPort, both
		// for the driver's ecrPort and for the extra socket in the recovery test.
		register = new Dp25StandIn(0, "DT517985");

		Properties conf = new Properties();
		conf.load(new FileInputStream("conf/ecr/datecsgen3.Generic.properties"));
		conf.setProperty("ecrPort", "tcp=127.0.0.1=" + register.getPort());
		conf.setProperty("errorNotifications", "false");
		conf.setProperty("nonfiscalReceiptLocation", NONFISCAL.getPath());
		EcrFactory.launcherProperties.put("datecsgen3.Generic", conf);
		ecr = EcrLogic.getInstance(new String[] {"-ecrType", "datecsgen3.Generic"}, true, null).getEcr();
		ecr.useEcrSerialNumberOldSchool(); // as EcrMain does
		ecr.addListener(new EcrFeedbackInterface() {
			public void bonFinished(int idBon, int nrBon, int numarZ, int total, MP55Impl.CASA_EXPLAIN_MESSAGES mesaj,
					String uniqueId, boolean realPrinting) {
				finished.put(uniqueId, new int[] {idBon, nrBon, numarZ});
			}
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		// The driver is stopped before the register it is connected to is closed.
		ecr.stopECR();
		register.close();
	}

	/**
	 * Polls every 100 ms, at most 300 times (about 30 s), then asserts once more so that a timeout
	 * fails with the given text.
	 */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(what, done.getAsBoolean());
	}

	/**
	 * Waits until bonFinished has reported the id, then returns its idBon, nrBon and numarZ.
	 */
	private static int[] printed(final String id) throws InterruptedException {
		await("receipt " + id + " reported", () -> finished.containsKey(id));
		return finished.get(id);
	}

	@Test
	public void nativeReceiptIsPrintedAndReportedToTheListeners() throws Exception {
		ecr.processBonFiscal(NATIVE, "bon-1", -1, null, null, null, null);
		int[] args = printed("bon-1");
		assertEquals(register.getLastDocument(), args[1]); // NR: the register's document number
		assertEquals(-1, args[2]); // Z: not known per receipt
		assertTrue(register.getJournal().contains("PAINE  2.5*2 = 5.00 A"));
		// Feedback reads id|Z|document number|explanation, with Z given as -1 here.
		assertEquals("bon-1|-1|" + args[1] + "|BON_SELLED_NORMALLY", ecr.getFeedbackByIdentifier("bon-1"));
		assertEquals(0, ecr.getNoOfBonsToPrint());
	}

	@Test
	public void xmlReceiptIsPrintedFromTheSaleObjects() throws Exception {
		File xml = new File("gen3-receipt.xml");
		Files.write(xml.toPath(), ("<receipt bonId=\"B17\" idOrder=\"42\"><product label=\"Cafea\" price=\"9.00\" priceOriginal=\"10.00\""
				+ " quantity=\"1\" vatRate=\"19\" productCode=\"2\" group=\"1\" vat=\"A\" department=\"1\"/>"
				+ "<payment type=\"Card\" amount=\"9.00\"/></receipt>").getBytes(StandardCharsets.UTF_8));
		ecr.processXml(xml.getPath());
		printed("B17");
		assertTrue(register.getJournal().contains("CAFEA  9*1 = 9.00 A"));
		assertTrue(register.getJournal().contains("TOTAL N 9.00"));
	}

	/** A 10% surcharge (C code 0, as an XML adaos is written) raises the total that the payment without amount pays. */
	@Test
	public void surchargeIsPaidByThePaymentWithoutAmount() throws Exception {
		// 2.50 × 2 = 5.00 and the 10% surcharge makes 5.50; the T line has no amount, so it pays
		// the whole total.
		ecr.processBonFiscal("S,1,______,_,__;PAINE;2.50;2;1;1;1;0;0;\nC,1,______,_,__;0;10.00;;;;\nT,1,______,_,__;0;;;;;\n",
				"adaos", -1, null, null, null, null);
		printed("adaos");
		assertTrue(register.getJournal().contains("TOTAL P 5.50"));
	}

	@Test
	public void xAndZReports() throws Exception {
		final int z = register.getZNumber();
		ecr.printX();
		ecr.printZ();
		// Only the Z report moves the counter, and the X report printed before it carries the
		// number that Z takes, z + 1.
		await("Z printed", () -> register.getZNumber() == z + 1);
		assertTrue(register.getJournal().stream().anyMatch(l -> l.startsWith("RAPORT X " + (z + 1))));
	}

	@Test
	public void cashInAndOut() throws Exception {
		final long cash = register.getCashCents();
		ecr.introduNumerar(50);
		ecr.introduNumerar(-20);
		// 50 put in and 20 taken out leaves a net 30, which is 3000 cents on the register.
		await("cash in and out", () -> register.getCashCents() == cash + 3000);
	}

	@Test
	public void duplicateOfTheLastReceipt() throws Exception {
		ecr.processBonFiscal(NATIVE, "dup", -1, null, null, null, null);
		ecr.copieBon();
		final int nr = printed("dup")[1];
		await("duplicate", () -> register.getJournal().contains("      DUPLICAT DOC " + nr));
	}

	@Test
	public void serialReadReachesTheLicenceCheck() throws Exception {
		// The register was built with serial DT517985; the licence verifier is expected to hold
		// 517985.
		await("serial read", () -> "517985".equals(EcrLicenseVerifier.getInstance().getSerieFiscalaCasa()));
		assertNotNull(EcrLicenseVerifier.getInstance().getLicensedApp());
	}

	@Test
	public void nonFiscalReceiptFromTheWatchedFolder() throws Exception {
		File f = new File(NONFISCAL, "masa4.txt");
		Files.write(f.toPath(), "COMANDA MASA 4\r\n1 x APA\r\n".getBytes(StandardCharsets.UTF_8));
		await("non-fiscal receipt", () -> register.getJournal().contains("1 x APA"));
		assertTrue(register.getJournal().contains("COMANDA MASA 4"));
		// The file is removed once its text has been printed.
		assertFalse(f.exists());
	}

	@Test
	public void framesCarryLengthSequenceAndTheirByteSum() {
		// Bytes are 01 LEN SEQ CMD data 05 BCC 03. LEN is 0x20 plus the bytes from LEN to 05 (4
		// here), and SEQ is 0x20 plus the argument 1. The BCC is 0x24 + 0x21 + 0x3E + 0x05 = 0x88,
		// written as the four ASCII hex digits 0088.
		assertArrayEquals(new byte[] {1, 0x24, 0x21, 0x3E, 5, '0', '0', '8', '8', 3}, new ReadingDate().getBytes(1));
		// bytes above 0x7F count unsigned: 25+21+36+E3+05 = 0164
		assertArrayEquals(new byte[] {1, 0x25, 0x21, 0x36, (byte) 0xE3, 5, '0', '1', '6', '4', 3},
				new PrintFreeFiscalText("\u00e3").getBytes(1));
	}

	@Test
	public void refusedFramesAreSentAgain() throws Exception {
		int docs = register.getLastDocument();
		// The register refuses the next two frames; the driver resends them, and the document
		// number rises by exactly one, so no receipt is printed twice.
		register.nakNext(2);
		ecr.processBonFiscal(NATIVE, "nak", -1, null, null, null, null);
		assertEquals(docs + 1, printed("nak")[1]);
		assertEquals(docs + 1, register.getLastDocument());
	}

	@Test
	public void noPaperHoldsTheReceiptUntilPaperIsBack() throws Exception {
		register.setPaperOut(true);
		ecr.processBonFiscal(NATIVE, "paper", -1, null, null, null, null);
		// After 1.5 s the receipt has neither been reported nor left the queue.
		Thread.sleep(1500);
		assertFalse(finished.containsKey("paper"));
		assertTrue(ecr.getNoOfBonsToPrint() > 0);
		register.setPaperOut(false);
		printed("paper");
	}

	@Test
	public void receiptLeftOpenOnTheRegisterIsCancelledBeforeTheNextOne() throws Exception {
		// A second client opens a receipt and makes a sale without closing it. Each reply is read
		// up to its closing 0x03 byte before the next command is sent.
		try (Socket other = new Socket("127.0.0.1", register.getPort())) {
			for (Command c : new Command[] {new OpenFiscalReceipt(1, "1", 1, false), new Sale("UITAT", null, 'A', 1.0, 1.0, null)}) {
				other.getOutputStream().write(c.getBytes(1));
				InputStream in = other.getInputStream();
				while (in.read() != 3) {
				}
			}
		}
		ecr.processBonFiscal(NATIVE, "recovery", -1, null, null, null, null);
		printed("recovery");
		// The driver cancels the receipt left open before it prints its own.
		assertTrue(register.getJournal().contains("      BON ANULAT"));
	}
}
