/*
 * Starts EcrMain with -webserverport as a child process and talks to it over HTTP. The first test
 * prints two things through the elka.Generic job file: native text, and a receipt from a
 * client.Generic driver built in this JVM and pointed at the same port. The second test has
 * webxml.Generic watch a folder and serve the XML files it finds under /webecr/get. Waiting goes
 * through EcrMainDaemonsTest.await, and get returns null on any failure so callers can wait for a
 * server that is still starting.
 */
package ro.ixsanix.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Assume;
import org.junit.Test;

import ro.prinezo.utils.noarch.Logger;

/**
 * EcrMain -webserverport in its own JVM, its servlets called over HTTP as users call them.
 */
public class PrintServerTest {

	private static final List<String> HEADLESS = Collections.singletonList("-Djava.awt.headless=true");

	static int freePort() throws Exception {
		// Port 0 yields a free port, which is closed again at once so the child can bind it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** The page's text, or null while the server does not answer. */
	static String get(String url) {
		try {
			URLConnection c = new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(20000);
			InputStream in = c.getInputStream();
			// The "\A" delimiter makes the whole stream one token; an empty body gives "".
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String text = s.hasNext() ? s.next() : "";
			in.close();
			return text;
		} catch (Exception e) {
			return null;
		}
	}

	static void awaitText(final File f, final String text) throws Exception {
		EcrMainDaemonsTest.await(text, 30000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The file must equal text exactly, not just contain it.
				return f.exists() && EcrMainDaemonsTest.read(f).equals(text);
			}
		});
	}

	@Test
	public void ecrPrintServletsPrintThroughAFileHandingDriverAndTakeClientReceipts() throws Exception {
		int port = freePort();
		final String base = "http://127.0.0.1:" + port + "/ecrPrint/";
		File job = new File("out/elka.Generic/bon.txt");
		job.delete();
		Process p = EcrMainDaemonsTest.child(HEADLESS, "-ecrType", "elka.Generic", "-webserverport", "" + port);
		try {
			// a file-handing driver is there from the start
			EcrMainDaemonsTest.await("the server", 30000, new Callable<Boolean>() {
				public Boolean call() {
					// The server counts as up once verify=on returns "OK"; until then get gives
					// null.
					return "OK".equals(get(base + "all?verify=on"));
				}
			});
			assertEquals("OK", get(base + "all?unique=n1&native=" + URLEncoder.encode("1,1,\"PAINE\",250,2000,B,1,+0000\n0,0", "UTF-8")));
			// Native text with "\n" line ends reaches the job file with one "\n" added at the end.
			awaitText(job, "1,1,\"PAINE\",250,2000,B,1,+0000\n0,0\n");
			// Feedback for unique=n1 is expected to be empty, and clearFeedback answers "OK".
			assertEquals("", get(base + "feedback?unique=n1"));
			assertEquals("OK", get(base + "clearFeedback?action=clear"));

			// a second instance, client.Generic, forwards its receipts to this print server
			Properties conf = new Properties();
			conf.setProperty("ecrClientHost", "127.0.0.1");
			conf.setProperty("ecrClientPort", "" + port);
			conf.setProperty("locationsList", "127.0.0.1:" + port + ":All");
			EcrFactory.launcherProperties.put("client.Generic", conf);
			Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log");
			// client.ser is removed so the client starts without one left from an earlier run.
			new File("client.ser").delete();
			AbstractCashRegister client = EcrFactory.buildEcr("client.Generic", true, null);
			client.start();
			Vector<EcrSale> sales = new Vector<EcrSale>();
			sales.add(new EcrSale("Lapte", 2, 4.5, 4.5, 0, 7, "1", 1, "B", 9));
			EcrPlata cash = new EcrPlata();
			cash.setTipPlata("Cash");
			cash.setSuma(9);
			Vector<EcrPlata> plati = new Vector<EcrPlata>();
			plati.add(cash);
			client.printBonFiscal(sales, 9, plati, null, new Vector<String>(), "C1", 1);
			// 4.5 comes out as 450, quantity 2 as 2000 and the 9 cash as 900, this time with
			// "\n\r" line ends.
			awaitText(job, "7,1,\"Lapte\",450,2000,B,1,+0000\n\r1,900\n\r0,0\n\r");
		} finally {
			// The server child is stopped even when an assertion fails.
			p.destroy();
		}
	}

	@Test
	public void webxmlQueuesScalaDirReceiptsForWebecr() throws Exception {
		Assume.assumeFalse("the Scala check and confirm dialogs need a display", GraphicsEnvironment.isHeadless());
		int port = freePort();
		final String webecr = "http://127.0.0.1:" + port + "/webecr/get";
		final File dir = new File("out/scaladir");
		dir.mkdirs();
		// Files left from an earlier run are removed so that only f1.xml can be queued.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		Process p = EcrMainDaemonsTest.child(new ArrayList<String>(), "-ecrType", "webxml.Generic", "-scalaDir", dir.getPath(),
				"-webserverport", "" + port);
		try {
			EcrMainDaemonsTest.await("/webecr", 30000, new Callable<Boolean>() {
				public Boolean call() {
					return get(webecr) != null;
				}
			});
			// dropped after the folder's first scans: the daemon still watches it
			Thread.sleep(1000);
			Files.write(new File(dir, "f1.xml").toPath(), EcrMainDaemonsTest.SCALA.getBytes(StandardCharsets.UTF_8));
			final StringBuilder queue = new StringBuilder();
			EcrMainDaemonsTest.await("the queued receipt", 30000, new Callable<Boolean>() {
				public Boolean call() {
					String page = get(webecr);
					// Each polled page is appended, so a receipt seen on any poll stays in queue
					// for the check below; a failed poll appends "null".
					queue.append(page);
					return page != null && page.contains("<receipt");
				}
			});
			assertTrue(queue.toString().contains("<product label=\"Paine\" price=\"11.9\" quantity=\"2.0\""));
			// f1.xml_done appearing in the folder marks the file as handled.
			assertTrue(new File(dir, "f1.xml_done").exists());
			// A receipt that has been fetched once is not served again.
			assertFalse(get(webecr).contains("<receipt"));
		} finally {
			p.destroy();
		}
	}
}
