package ro.ixsanix.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import ro.ixsanix.utils.Utils;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier;
import standin.datecsgen3.Dp25StandIn;

/**
 * EcrMain's folder, Scala and licence-code modes as a user runs them: in its own JVM (it ends with
 * System.exit), from the working directory, started through {@link Child}.
 */
public class EcrMainDaemonsTest {

	static final String SCALA = "<document><product><field type=\"denumire\"><value>Paine</value></field>"
			+ "<field type=\"pret\"><value>10.00</value></field><field type=\"cantitate\"><value>2</value></field>"
			+ "<field type=\"tva\"><value>1.90</value></field></product></document>";

	/**
	 * EcrMain.main in a child JVM. With a display, every dialog is answered Yes / OK (what the user
	 * would click); -DecrPort points the model's shipped conf at a stand-in; -DlicenceState gets the
	 * licence state written at exit.
	 */
	public static class Child {
		public static void main(String[] args) throws Exception {
			if (System.getProperty("ecrPort") != null) {
				String model = Utils.getCmdlineValue("-ecrType", args, null);
				Properties conf = new Properties();
				conf.load(new FileInputStream("conf/ecr/" + model + ".properties"));
				conf.setProperty("ecrPort", System.getProperty("ecrPort"));
				EcrFactory.launcherProperties.put(model, conf);
			}
			final String state = System.getProperty("licenceState");
			if (state != null) {
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						EcrLicenseVerifier v = EcrLicenseVerifier.getInstance();
						try {
							Files.write(new File(state).toPath(), (v.getLicensedApp() + " " + v.getSerieFiscalaCasa() + " "
									+ v.isFunctionLicensed(EcrLicenseVerifier.FUNCTION.bonLimit300Disabled)).getBytes());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			if (!GraphicsEnvironment.isHeadless()) {
				Thread answer = new Thread() {
					public void run() {
						while (true) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									for (Window w : Window.getWindows()) {
										if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
												&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
											((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
										}
									}
								}
							});
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				};
				answer.setDaemon(true);
				answer.start();
			}
			EcrMain.main(args);
		}
	}

	static Process child(List<String> props, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(props);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(Child.class.getName());
		for (String a : args) {
			cmd.add(a);
		}
		return new ProcessBuilder(cmd).inheritIO().start();
	}

	static void await(String what, long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(200);
		}
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void nativeDirPrintsEachReceiptOnTheRegisterAndRefusesAForeignLicenceCode() throws Exception {
		final File dir = new File("out/nativedir-gen3");
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		new File("_datecs_gen3_persistent_product_list").delete();
		new File("_datecs_gen3_persistent_feedback_list").delete();
		File state = new File("out/nativedir-licence.txt");
		state.delete();
		Dp25StandIn register = new Dp25StandIn(0, "DT517985");
		List<String> props = new ArrayList<String>();
		props.add("-Djava.awt.headless=true");
		props.add("-DecrPort=tcp=127.0.0.1=" + register.getPort());
		props.add("-DlicenceState=" + state.getPath());
		Process p = child(props, "-ecrType", "datecsgen3.Generic", "-nativedir", dir.getPath(), "-licenseCode", "ABCDEF",
				"-secondsWait", "500");
		try {
			// dropped well after -secondsWait: the folder watch keeps running
			Thread.sleep(3000);
			Files.write(new File(dir, "r1.inp").toPath(),
					"S,1,______,_,__;PAINE;2.50;2;1;1;1;0;0;\nT,1,______,_,__;0;5.00;;;;\n".getBytes(StandardCharsets.UTF_8));
			await("the result file", 40000, new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return dir.list().length == 1 && dir.list()[0].startsWith("errors_r1_");
				}
			});
			assertTrue(read(dir.listFiles()[0]).startsWith("OK;Z="));
			assertTrue(read(dir.listFiles()[0]).contains("|UNIQUE_ID=r1"));
			assertTrue(register.getJournal().toString().contains("PAINE"));
		} finally {
			p.destroy();
			p.waitFor(20, TimeUnit.SECONDS);
			register.close();
		}
		// the register's serial reached the verifier, which did not take the code
		assertEquals("free 517985 false", read(state));
	}

	@Test
	public void scalaFileIsShownPrintedAndMarkedDone() throws Exception {
		Assume.assumeFalse("the check and confirm dialogs need a display", GraphicsEnvironment.isHeadless());
		File xml = new File("out/factura.xml");
		new File("out/factura.xml_done").delete();
		Files.write(xml.toPath(), SCALA.getBytes(StandardCharsets.UTF_8));
		File job = new File("out/elka.Generic/bon.txt");
		job.delete();
		Process p = child(new ArrayList<String>(), "-ecrType", "elka.Generic", "-scalaFile", xml.getPath(), "-secondsWait", "1500");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// VAT added to the price: 10.00 + 1.90
		assertEquals("1,1,\"Paine\",1190,2000,1,1,+0000\n\r0,0\n\r", read(job));
		assertFalse(xml.exists());
		assertTrue(new File("out/factura.xml_done").exists());
	}
}
