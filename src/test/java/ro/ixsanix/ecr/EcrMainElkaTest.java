/*
 * Runs EcrMain as a separate java process for the elka.Generic model and compares the job file it
 * writes with the expected text. runEcrMain deletes out/elka.Generic/bon.txt, starts the child
 * with this JVM's classpath, waits at most 60 seconds and reads the file back as UTF-8. One test
 * feeds a ready-made native file, the other an XML receipt.
 */
package ro.ixsanix.ecr;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The command-line start on elka.Generic, as a user runs it: EcrMain in its own JVM (it ends with
 * System.exit), from the working directory, writing the job file into ecrDirectory.
 */
public class EcrMainElkaTest {

	private static final File JOB = new File("out/elka.Generic/bon.txt");

	private static String runEcrMain(String option, String file) throws Exception {
		// Deleted first so that a file left by an earlier run cannot pass for this run's output.
		JOB.delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), EcrMain.class.getName(),
				"-ecrType", "elka.Generic", option, file, "-secondsWait", "1500").inheritIO().start();
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			// The child is killed on timeout so that a hanging EcrMain does not outlive the test.
			p.destroyForcibly();
			throw new AssertionError("EcrMain did not end after -secondsWait");
		}
		return new String(Files.readAllBytes(JOB.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void nativeFileIsHandedAsItIs() throws Exception {
		String bon = "1,1,\"PAINE\",250,2000,B,1,+0000\n\r1,500\n\r0,0\n\r";
		Files.write(new File("elka-bon.inp").toPath(), bon.getBytes(StandardCharsets.UTF_8));
		assertEquals(bon, runEcrMain("-nativefile", "elka-bon.inp"));
	}

	@Test
	public void xmlReceiptBecomesElkaLines() throws Exception {
		String xml = "<receipt bonId=\"B17\" idOrder=\"42\">"
				+ "<product label=\"Paine\" price=\"2.50\" priceOriginal=\"2.50\" quantity=\"2\" vatRate=\"9\""
				+ " productCode=\"1\" group=\"1\" vat=\"B\" department=\"1\"/>"
				+ "<ad text=\"Multumim\"/><payment type=\"Cash\" amount=\"10.00\"/></receipt>";
		Files.write(new File("elka-receipt.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// Price 2.50 comes out as 250, quantity 2 as 2000 and the 10.00 cash payment as 1000, with
		// "\n\r" line ends.
		assertEquals("1,1,\"Paine\",250,2000,B,1,+0000\n\r1,1000\n\r0,0\n\r", runEcrMain("-file", "elka-receipt.xml"));
	}
}
