/*
 * Launches EcrMainGui as a child JVM inside a throwaway install folder, whose conf points
 * Datecs_DP25 at a Dp25StandIn register on a local TCP port, then checks the files the window
 * produces. In resident mode a receipt dropped into bonuri yields .nrb and .txt answers in
 * raspuns, and the input moves to executate. In single-file mode the window takes a command file
 * and an answer file, writes both answers and exits. The last test builds the window inside this
 * JVM from in-memory settings and checks what it computes and shows.
 */
package ro.ixsanix.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.EcrLogic.ECR_GUI_CONFIGS;
import ro.prinezo.utils.noarch.Logger;
import standin.datecsgen3.Dp25StandIn;

/**
 * The window as users start it (EcrMainGui in its own JVM, from its install folder, on a display),
 * with Datecs_DP25 on the register stand-in.
 */
public class EcrMainGuiTest {

	private static final String BON = "S,1,______,_,__;PAINE;2.50;2;1;1;1;0;0;\nT,1,______,_,__;0;5.00;;;;\n";

	private static Dp25StandIn register;

	@BeforeClass
	public static void startRegister() throws Exception {
		// Port 0 lets the register take a free port, which getPort reports when each conf is
		// written.
		register = new Dp25StandIn(0, "DT517985");
	}

	@AfterClass
	public static void stopRegister() throws Exception {
		// Closed once after all tests, since every test shares this one register.
		register.close();
	}

	/** A fresh install folder set to Datecs_DP25 on the stand-in. */
	private static File installFolder(String name) throws Exception {
		File dir = new File("gui-" + name).getAbsoluteFile();
		new File(dir, "conf").mkdirs();
		Files.copy(new File("reseller_key.json").toPath(), new File(dir, "reseller_key.json").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The shipped conf is kept, and the register type, the register's TCP address and
		// errorNotifications=false are appended after it.
		String conf = new String(Files.readAllBytes(new File("conf/ecr.properties").toPath()), StandardCharsets.UTF_8)
				+ "ECR_TYPE=Datecs_DP25\necrPort=tcp=127.0.0.1=" + register.getPort() + "\nerrorNotifications=false\n";
		Files.write(new File(dir, "conf/ecr.properties").toPath(), conf.getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	private static Process startWindow(File dir, String... args) throws Exception {
		// its own temp folder, where the single-instance guard keeps its pid file
		String[] cmd = new String[5 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-Djava.io.tmpdir=" + new File(dir, "tmp");
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		cmd[4] = EcrMainGui.class.getName();
		System.arraycopy(args, 0, cmd, 5, args.length);
		// The working directory is the install folder, so relative paths used by the child resolve
		// inside it.
		return new ProcessBuilder(cmd).directory(dir).inheritIO().start();
	}

	private static File waitForFile(File dir, String suffix) throws Exception {
		// Polls every 100 ms up to 600 times, about a minute, and returns the first name with the
		// suffix; listFiles gives null while the folder does not exist yet, which just means
		// another wait.
		for (int i = 0; i < 600; i++) {
			File[] found = dir.listFiles();
			if (found != null) {
				for (File f : found) {
					if (f.getName().endsWith(suffix)) {
						return f;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no *" + suffix + " in " + dir);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void residentModePrintsDroppedReceiptsAndAnswers() throws Exception {
		File dir = installFolder("resident");
		Process window = startWindow(dir);
		try {
			new File(dir, "bonuri").mkdirs();
			Files.write(new File(dir, "bonuri/cmd42.inp").toPath(), BON.getBytes(StandardCharsets.UTF_8));
			File nrb = waitForFile(new File(dir, "raspuns"), ".nrb");
			// The answer's name is the input's name without its extension, followed by two
			// underscores.
			assertTrue(nrb.getName().startsWith("cmd42__"));
			assertTrue(read(nrb), read(nrb).startsWith("OK;Z=-1|NR="));
			assertTrue(read(nrb), read(nrb).contains("|UNIQUE_ID=cmd42|"));
			assertTrue(read(waitForFile(new File(dir, "raspuns"), ".txt")).contains("PAINE"));
			assertTrue(new File(dir, "executate/cmd42.inp").exists());
		} finally {
			// Resident mode does not exit on its own, so the child is killed here.
			window.destroyForcibly();
		}
	}

	@Test
	public void singleFileModePrintsAnswersAndExits() throws Exception {
		File dir = installFolder("single");
		Files.write(new File(dir, "cmd7.inp").toPath(), BON.getBytes(StandardCharsets.UTF_8));
		Process window = startWindow(dir, "cmd7.inp", "raspuns7.txt");
		// In this mode the window must end by itself within 90 seconds, and it must exit with
		// status 0.
		assertTrue("the window did not exit", window.waitFor(90, TimeUnit.SECONDS));
		assertTrue(read(new File(dir, "raspuns7.txt")).contains("PAINE"));
		// The .nrb answer takes the answer file's base name, raspuns7, and its UNIQUE_ID is the
		// command file's name without ".inp".
		String nrb = read(new File(dir, "raspuns7.nrb"));
		assertTrue(nrb, nrb.contains("|UNIQUE_ID=cmd7|"));
		assertEquals(0, window.exitValue());
	}

	/** A command file named without a dot: its whole name is the receipt's id. */
	@Test
	public void singleFileModeTakesACommandFileWithoutDot() throws Exception {
		File dir = installFolder("nodot");
		Files.write(new File(dir, "cmd8").toPath(), BON.getBytes(StandardCharsets.UTF_8));
		Process window = startWindow(dir, "cmd8", "raspuns8.txt");
		assertTrue("the window did not exit", window.waitFor(60, TimeUnit.SECONDS));
		String nrb = read(new File(dir, "raspuns8.nrb"));
		assertTrue(nrb, nrb.contains("|UNIQUE_ID=cmd8|"));
	}

	private static JComboBox<?> prevalidationCombo(Container c) {
		for (Component child : c.getComponents()) {
			// A combo is recognised by its first item being an EcrPrevalidareType; an empty combo
			// gives null there and is skipped. The search goes depth-first through nested
			// containers and returns null if nothing matches.
			if (child instanceof JComboBox && ((JComboBox<?>) child).getItemAt(0) instanceof EcrPrevalidareType) {
				return (JComboBox<?>) child;
			}
			if (child instanceof Container && prevalidationCombo((Container) child) != null) {
				return prevalidationCombo((Container) child);
			}
		}
		return null;
	}

	/** Before the register answers and before any save, the settings the window shows are the ones it uses. */
	@Test
	public void unsavedSettingsAreTheOnesShownAndUsed() throws Exception {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr_gui.log"); // as main() opens it
		Properties configs = new Properties();
		configs.setProperty(ECR_GUI_CONFIGS.ECR_TYPE.name(), EcrType.Datecs_DP25.name());
		configs.setProperty(ECR_GUI_CONFIGS.SERIAL_TYPE.name(), SerialLibraryType.PureJava.name());
		configs.setProperty(ECR_GUI_CONFIGS.PRICE_TYPE.name(), EcrPriceType.PRICE_DENOMINATED.name());
		// Index 1 rather than 0, so a combo that merely stays on its first item cannot pass the
		// last check.
		configs.setProperty(ECR_GUI_CONFIGS.PREVALIDARE_TYPE.name(), EcrPrevalidareType.values()[1].name());
		EcrMainGui window = new EcrMainGui(configs, "1", false, true);
		try {
			// the cash-back amount is computed from the configuration, with the defaults shown
			EcrLogic logic = EcrLogic.getInstance(new String[] { "-ecrType", "elka.Generic" }, true, null);
			// Index 2 of the result equals the 100 passed in, and afterwards the same Properties
			// holds COMISION_PROCENT as "0".
			assertEquals(100.0, logic.cashbackCompute(100, configs)[2], 0.001);
			assertEquals("0", configs.getProperty(ECR_GUI_CONFIGS.COMISION_PROCENT.name()));
			// the saved prevalidation is the one a save would write back
			assertEquals(EcrPrevalidareType.values()[1], prevalidationCombo(window.getContentPane()).getSelectedItem());
		} finally {
			// Disposed in finally so the window closes even when an assertion fails.
			window.dispose();
		}
	}
}
