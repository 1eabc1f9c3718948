/*
 * Builds each file-handing driver from its shipped conf, with the program path pointed at the
 * stubs/vendor-program.sh script, hands it a small XML receipt and polls the job file the driver
 * writes for the expected text. start registers the conf under the model name, then builds and
 * starts the driver. job writes receipt.xml and runs processXml, and read polls the conf's
 * ecrDirectory/ecrItemsFile. The tests cover every model, amount encoding and rounding, VAT
 * fields, a non-fiscal receipt and the script's answer in bf.log.
 */
package ro.ixsanix.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import ro.prinezo.utils.noarch.Logger;

/**
 * The file-handing drivers built from their shipped confs, the vendor's program being the
 * stand-in stubs/vendor-program.sh.
 */
public class FileDriversTest {

	private static final String[] MODELS = { "activa.Generic", "carat.Generic", "carat.Prima", "cashprn.Generic",
			"chd.Generic", "elcom.Generic", "elcom2.Generic", "eltrade.Generic", "euro.Generic", "optima.Generic",
			"optima.Optikey", "orgtech.Generic", "partner.Generic", "rompos.Generic", "sapel.Generic", "total.Generic",
			"xkube.Generic", "optimus.TangoDrv", "datecs.Fprint", "partner.P200" };

	private static final String APA = "<product label=\"Apa\" price=\"2.50\" priceOriginal=\"2.50\" quantity=\"2\""
			+ " vatRate=\"19\" productCode=\"1\" group=\"1\" vat=\"1\" department=\"1\"/>";

	@BeforeClass
	public static void clean() throws Exception {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log");
		// Walks each model's output tree in reverse order, so files and subfolders are deleted
		// before the folder that holds them.
		for (String model : MODELS)
			if (new File("out/" + model).exists())
				Files.walk(new File("out/" + model).toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
	}

	private static Properties conf(String model) throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream("conf/ecr/" + model + ".properties"));
		return p;
	}

	/** Builds and starts the register, its program path made absolute (the tests run in target/test-run). */
	private static AbstractCashRegister start(String model) throws Exception {
		Properties p = conf(model);
		p.setProperty("ecrExeFile", new File("../../stubs/vendor-program.sh").getAbsolutePath());
		// The old job file is deleted so that read cannot return a job from an earlier test.
		new File(p.getProperty("ecrDirectory"), p.getProperty("ecrItemsFile")).delete();
		// Put into launcherProperties before buildEcr, which is given only the model name.
		EcrFactory.launcherProperties.put(model, p);
		AbstractCashRegister ecr = EcrFactory.buildEcr(model, false, null);
		ecr.start();
		return ecr;
	}

	private static String read(File f, String part) throws Exception {
		String text = "";
		// Polls up to 100 times at 100 ms. Only the file's text is upper-cased, so part must be
		// given in upper case. ISO-8859-1 maps each byte to one char, so any job bytes decode. If
		// the text never appears, the last read, possibly empty, is returned for the caller's
		// assertion to report.
		for (int i = 0; i < 100 && !text.toUpperCase().contains(part); i++) {
			Thread.sleep(100);
			text = f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
		}
		return text;
	}

	private static String job(String model, String body, String part) throws Exception {
		File xml = new File("receipt.xml");
		Files.write(xml.toPath(), ("<receipt bonId=\"7\" idOrder=\"3\">" + body + "</receipt>").getBytes("UTF-8"));
		// A new driver is built and started on every call.
		start(model).processXml(xml.getPath());
		Properties p = conf(model);
		return read(new File(p.getProperty("ecrDirectory"), p.getProperty("ecrItemsFile")), part);
	}

	/** A receipt whose payment carries no amount: the default payment type (null) takes the rest. */
	@Test
	public void everyModelWritesItsReceipt() throws Exception {
		for (String model : MODELS) {
			// Even with a payment that lacks an amount, each model must still write the product
			// label.
			String job = job(model, APA + "<payment type=\"Cash\"/>", "APA");
			assertTrue(model + ": " + job, job.toUpperCase().contains("APA"));
		}
	}

	@Test
	public void romposChargesEachPaymentItsOwnAmount() throws Exception {
		String job = job("rompos.Generic", APA + "<payment type=\"Cash\" amount=\"3\"/><payment type=\"Card\" amount=\"2\"/>", "20000");
		// Cash 3 is expected as 30000 and card 2 as 20000, each on its own line after codes 1 and
		// 2.
		assertTrue(job, job.contains("\t1\t30000\t") && job.contains("\t2\t20000\t"));
	}

	/** 2.01 x 100 is 200.99999...: each driver sends the price and the payment rounded, not cut to 2.00. */
	@Test
	public void amountsReachTheRegisterRounded() throws Exception {
		String body = APA.replace("2.50", "2.01").replace("quantity=\"2\"", "quantity=\"1\"") + "<payment type=\"Cash\" amount=\"2.01\"/>";
		// Each row holds the model, an expected sale fragment and an expected payment fragment.
		// The payment fragment is upper-cased only for the wait, then matched as written.
		String[][] cases = { { "activa.Generic", "APA                     000002012", "T0000020101" },
				{ "cashprn.Generic", ";1.000;201;0;2;", "cashprn  0;1;1" }, { "elcom.Generic", ";1;201;1000;", "5;201;" },
				{ "elcom2.Generic", ";1;201;1000;", "5;201;" }, { "optima.Generic", ";201;100000", "5;201;" },
				{ "orgtech.Generic", ";201.00;1;", "T;;201.00;" }, { "rompos.Generic", "\t20100\t1\t", "\t1\t20100\t" },
				{ "total.Generic", "APA                     000002012", "T0000020101" },
				{ "partner.P200", "S;APA;1000;201;", "P;1;201;" } };
		for (String[] c : cases) {
			String job = job(c[0], body, c[2].toUpperCase());
			assertTrue(c[0] + ": " + job, job.contains(c[1]) && job.contains(c[2]));
		}
	}

	/** A sale's VAT code keeps its own field: Prima's TVA column, and Fprint's field left empty without one. */
	@Test
	public void saleVatCodeStaysInItsField() throws Exception {
		String prima = job("carat.Prima", APA.replace("vat=\"1\"", "vat=\"2\"") + "<payment type=\"Cash\"/>", "1             2");
		assertTrue(prima, prima.contains("2.50              1             2"));
		// The Fprint sale has its vat attribute removed, so the field after "1;1;" must stay
		// empty.
		String fprint = job("datecs.Fprint", APA.replace(" vat=\"1\"", "") + "<payment type=\"Cash\"/>", ";1;1;;0;0;");
		assertTrue(fprint, fprint.contains(";2.000;1;1;;0;0;"));
	}

	@Test
	public void nonFiscalReceiptTakesItsNumber() throws Exception {
		start("xkube.Generic");
		File in = new File("out/nefiscal/xkube.Generic");
		in.mkdirs();
		Files.write(new File(in, "nf.txt").toPath(), "TEXT NEFISCAL".getBytes("UTF-8"));
		// nf.txt in the non-fiscal folder must come out as Online_nf_1.txt with its text
		// unchanged.
		assertEquals("TEXT NEFISCAL", read(new File("out/xkube.Generic/Online_nf_1.txt"), "TEXT"));
	}

	/** X report from the XML: the job file, the program run, its answer checked and logged in bf.log. */
	@Test
	public void vendorProgramAnswerGoesToBfLog() throws Exception {
		job("eltrade.Generic", "<extraCommand operation=\"xReport\"/>", "$FI");
		// Waited for in upper case, as read requires, then asserted with "OK bon" in its written
		// case.
		String log = read(new File("out/eltrade.Generic/bf.log"), "$FI\r\n\n--\nOK BON");
		assertTrue(log, log.contains("$FI\r\n\n--\nOK bon"));
	}
}
