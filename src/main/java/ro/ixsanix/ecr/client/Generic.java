/*
 * Sends fiscal receipts as XML over HTTP to print servers through a queue kept in the file
 * client.ser. buildConfiguration fills the list of target locations. printBonFiscal builds one
 * receipt per location that has matching sales and can first check that server. It then appends
 * the encoded post URLs to the queue. start runs a background thread that posts the head of the
 * queue and removes it only on an "OK" reply. The three synchronized queue methods read the whole
 * file each time, and the two writers rewrite it, so the queue lives on disk rather than in
 * memory.
 */
package ro.ixsanix.ecr.client;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrDialogUtils;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.HttpUtils;
import ro.ixsanix.utils.TextUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;

public class Generic extends AbstractCashRegister {

	private int port;
	private String host;

	private Vector<LocatieTransmisie> locations;

	private boolean serverErrorNotifications;

	/**
	 * Set when a location whose section is "All" is found. That location then becomes the only
	 * one, and multiplePaymentTypesSupported defers to the parent.
	 */
	private boolean allSectionFound = false;

	/**
	 * Overwrites client.ser with the whole vector. An IOException is logged, and the change is
	 * then not stored.
	 */
	private void saveQueue(Vector v) {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream("client.ser");
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(fos);
			oos.writeObject(v);
			oos.flush();
			oos.close();
			fos.close();
		} catch (IOException e) {
			Logger.logException(this, e);
		} finally {
			IOUtils.closeQuietly(fos);
		}

	}

	/**
	 * A missing file gives an empty queue silently. Read or class errors are logged and also give
	 * an empty vector, so a following addCommand would write a file holding only its new command.
	 */
	private Vector loadQueue() {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream("client.ser");
			ObjectInputStream ois = new ObjectInputStream(fis);
			Vector v = (Vector) ois.readObject();

			ois.close();
			fis.close();

			return v;

		} catch (FileNotFoundException e) {
			// nothing
		} catch (IOException e) {
			Logger.logException(this, e);

		} catch (ClassNotFoundException e) {
			Logger.logException(this, e);
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return new Vector();
	}

	/**
	 * Returns the head without removing it, so a failed post leaves it to be retried.
	 */
	public synchronized String getCommands() {

		Vector v = loadQueue();
		if (v.size() > 0) {
			return (String) v.get(0);
		} else
			return null;

	}

	/**
	 * The load, modify and save steps sit in synchronized methods, because interleaved calls would
	 * overwrite each other's file contents.
	 */
	public synchronized void removeTop() {

		Vector v = loadQueue();
		if (v.size() > 0) {
			v.remove(0);
			saveQueue(v);
		}

	}

	public synchronized void addCommand(String cmd) {

		Vector v = loadQueue();

		v.add(cmd);
		saveQueue(v);

	}

	public void buildConfiguration(Properties props) {

		host = props.getProperty("ecrClientHost");
		// A missing ecrClientPort makes Integer.parseInt throw NumberFormatException.
		port = Integer.parseInt(props.getProperty("ecrClientPort"));
		locations = new Vector();
		String locations = props.getProperty("locationsList");
		if (locations != null && !locations.isEmpty()) {

			// Entries are split on '|'. With "bar|All|kitchen", "bar" is dropped when "All" is
			// found and "kitchen" is never read.
			String[] locs = locations.split("\\|");
			for (int i = 0; i < locs.length && !allSectionFound; i++) {
				String loc = locs[i];
				LocatieTransmisie location = new LocatieTransmisie(loc);
				if (location.getSectie().equalsIgnoreCase("All")) {
					allSectionFound = true;
					this.locations.removeAllElements();
					this.locations.add(location);
					break;
				} else {
					this.locations.add(location);
				}
			}

		} else {
			// Without a list, a single "All" location at host and port receives every sale.
			LocatieTransmisie loc = new LocatieTransmisie();
			loc.setIp(host);
			loc.setPort(port);
			loc.setSectie("All");
			this.locations.add(loc);
		}

		serverErrorNotifications = Boolean.parseBoolean(props.getProperty("serverErrorNotifications", "true"));

	}

	public boolean startServer() {

		return false;
	}

	public boolean start() {

		// The thread never ends. Exceptions are logged and the same head command is tried again
		// after the pause, so commands go out one at a time and in order.
		Thread t = new Thread() {
			public final void run() {
				while (true) {

					String cmd = getCommands();
					if (cmd != null) {
						try {
							String res = HttpUtils.postHttpPage(cmd);
							if (res != null) {
								if (res.equalsIgnoreCase("OK"))
									removeTop();
							}
						} catch (Exception e) {
							Logger.logException(this, e);
						}
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// do nothing.
					}
				}
			}
		};
		t.start();
		return true;
	}

	public void processXml(String xml) {

	}

	public void printBonFiscal(Vector sales, double totalBon, Vector plati, TipPlata tipPlata,
														 Vector ads, String idBon, int idOrder) {

		Vector<String> commands = new Vector<String>();
		for (LocatieTransmisie location : locations) {
			StringBuffer content = new StringBuffer();
			double totalDupaDiscount = 0;
			boolean modified = false;
			content.append("<receipt bonId=\"" + idBon + "\" idOrder=\"" + idOrder + "\">\n");
			EcrSale sale;
			for (int i = 0; i < sales.size(); i++) {
				sale = (EcrSale) sales.elementAt(i);
				// A sale goes to a location whose section matches its section name, ignoring case,
				// or to an "All" location.
				if (sale.getNumeSectie().equalsIgnoreCase(location.getSectie()) ||
						location.getSectie().equalsIgnoreCase("All")) {
					modified = true;
					String vat = "1";
					if (Validators.correctString(sale.getCodTva()))
						vat = sale.getCodTva() + "";
					String product = TextUtils.escapeForXML(sale.getProduct());
					content.append("<product label=\"" + product + "\" price=\"" +
								 Utils.getString2DecimalsNoTrunc(sale.getPpuDupaDiscount()) + "\" priceOriginal=\"" +
								 Utils.getString2DecimalsNoTrunc(sale.getPpuOriginal()) + "\" quantity=\"" +
								 Utils.getString3DecimalsNoTrunc(sale.getQuantity()) + "\" department=\"" +
								 sale.getDepartament() + "\" group=\"" + sale.getGrupa() + "\" vat=\"" + vat +
								 "\" vatRate=\"" + Utils.getString2Decimals(sale.getCotaTva()) + "\" productCode=\"" + sale.getCod() + "\" " +
								 "/>\n");

					// For example, quantity 2 at 12.50 adds 25.00. For a section location this sum
					// becomes the single payment amount.
					totalDupaDiscount += sale.getPpuDupaDiscount() * sale.getQuantity();
				}
			}

			// A location with no matching sales gets no receipt and no server check.
			if (!modified)
				continue;

			String ad;
			for (int i = 0; i < ads.size(); i++) {
				ad = (String) ads.elementAt(i);
				String add = TextUtils.escapeForXML(ad);
				content.append("<ad text=\"" + add + "\" />");
			}

			EcrPlata plata;

			if (location.getSectie().equalsIgnoreCase("All")) {

				for (int i = 0; i < plati.size(); i++) {
					plata = (EcrPlata) plati.elementAt(i);
					content.append("<payment type=\"" + plata.getTipPlata() + "\" amount=\"" +
												 Utils.getString2DecimalsNoTrunc(plata.getSuma()) + "\" />");
				}

			} else {
				// The payment type is taken from the first payment, else from tipPlata's label,
				// else it is "Cash". The amount is always the section total.
				String tipPlataStr = "Cash";
				if (tipPlata != null) {
					tipPlataStr = tipPlata.getLabel();
				}

				if (plati.size() > 0) {
					plata = (EcrPlata) plati.get(0);
					tipPlataStr = plata.getTipPlata();
				}


				content.append("<payment type=\"" + tipPlataStr + "\" amount=\"" +
											 Utils.getString2DecimalsNoTrunc(totalDupaDiscount) + "\" />");

			}
			content.append("</receipt>\n");

			Logger.logDebugVerbose(this, "Locatia " + location.getSectie() + ": Content bon fiscal " + idBon +
																	 ": " + content);

			String numeClientServer = "http://" + location.getIp() + ":" + location.getPort();

			if (serverErrorNotifications) {
				// A null reply means the server was not reached. The dialog repeats until an
				// option is chosen.
				String res = HttpUtils.getHttpPage(numeClientServer + "/ecrPrint/all?verify=on");
				if (res == null) {
					String msg = "<html>Server de casa de marcat negasit la <font color=red size=4>" +
											 location.getIp() + ":" + location.getPort() + "</font><br>" +
											 "Cauze posibile:" +
											 "<br>1) Server inchis<br>" +
											 "2) Greseli de configurare</html>";
					String[] options = {
						 "Trimite bonul, va fi tiparit la repornirea serverului",
						 "Anuleaza bonul"
					};
					String op = null;
					while (op == null) {
						op = EcrDialogUtils.choiseDialog(GuiUtils.currentFrame, msg, "Atentie", options);
					}
					if (op.equals(options[1])) {
						DialogUtils.errorDialog(GuiUtils.currentFrame,
																		"BON FISCAL ANULAT !!!! Folositi functia de retiparire !!!",
																		"Atentie");
						// Cancelling returns before addCommand runs, so no location's receipt from
						// this call is queued, including those already built.
						return;
					}

				} else {
					// A reply other than "OK" only shows warnings, and the receipt is still
					// queued.
					if (!res.equalsIgnoreCase("OK")) {
						String msg = "<html><font color=red size=5>Casa de marcat deconectata !!!</font><br>" +
									"Verificati:" +
									"<font color=blue>" +
									"<br>1) Casa este conectata la calculator" +
									"<br>2) Casa este in modul vanzare" +
									"<br>3) Scoateti Z (golire)" +
									"</font>" +
									"</html>";
						DialogUtils.errorDialog(GuiUtils.currentFrame, msg, "Atentie");

						msg = "<html>Bonul fiscal va fi tiparit AUTOMAT dupa conectarea casei de marcat." +
									"<br><font color=\"red\" size=5>NU DATI RETIPARIRE</font></html>";
						DialogUtils.errorDialog(GuiUtils.currentFrame, msg, "Atentie");
					}
				}
			}

			try {
				// The whole XML travels URL-encoded in the query string.
				String xmlEncoded = URLEncoder.encode(content.toString(), "UTF-8");
				String posturl = numeClientServer + "/ecrPrint/all?xml=" + xmlEncoded;
				commands.add(posturl);
			} catch (UnsupportedEncodingException e) {
				Logger.logException(this, e);
			}
		}
		// Commands are queued only after every location has been handled.
		for (String command : commands) {
			addCommand(command);
		}
	}

	public void forceTotal() {

	}

	/**
	 * Multiple payment types are reported only when an "All" location is configured.
	 */
	public boolean multiplePaymentTypesSupported() {

		if (allSectionFound) {
			return super.multiplePaymentTypesSupported();
		} else
			return false;
	}
}
