package ro.ixsanix.ecr.webxml;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.mortbay.jetty.Server;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.ixsanix.utils.web.WebServerInterface;
import ro.prinezo.utils.noarch.Logger;

public class Generic extends AbstractCashRegister {

	private static Vector<String> pendingBons = new Vector<String>();
	private static Object bonsLock = new Object();

	public Generic() {
	}

	@Override
	public void buildConfiguration(Properties prop) throws RuntimeException {
		super.buildConfiguration(prop);
		boolean discountGlobal = Boolean.parseBoolean(prop.getProperty("discountGlobal", "false"));
	}

	@Override
	public void stopECR() {
	}

	@Override
	public void startECR() {
		try {
			try {
				Logger.logInfo(this, "starting webecr servlets");
				if (webserver != null) {
					Server server = (Server) webserver.prepareWebServer(webServerPort);
					server.addWebApplication("/webecr", "./webapps/webecr/");
					return;
				}
			} catch (Exception ex) {
				Logger.logException(this, ex);
				return;
			}
		} catch (IllegalArgumentException ex) {
			Logger.logException(this, ex);
			return;
		} catch (Exception ex) {
			Logger.logException(this, ex);
		}
	}

	@Override
	public void processXml(String xmlParam) {

	}

	public static String getAndRemoveAllBons() {
		String retVal = null;
		synchronized(bonsLock) {
			retVal = "<?xml version='1.0' encoding='utf-8'?>\n\n<document>\n\n";
			Iterator<String> iterator = pendingBons.iterator();
			while(iterator.hasNext()) {
				retVal += iterator.next();
			}
			retVal += "\n\n</document>";
			pendingBons.clear();
		}
		return retVal;
	}

	// escapes text placed inside XML attribute values
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public void printBonFiscal(Vector bon, double totalDePlata, Vector plati, TipPlata comment, Vector texts, String noTransaction, int idOrder) {
		synchronized(bonsLock) {
			String strBonContent = "<receipt" + " bonId=\"" + noTransaction + "\" idOrder=\"" + idOrder + "\">\n\n";;
			for (int j = 0; j < bon.size(); j++) {
				EcrSale ecrSale = (EcrSale) bon.get(j);
				String produs = ecrSale.getProduct();
				double cantitate = ecrSale.getQuantity();
				double pUnitAfterDisc = ecrSale.getPpuDupaDiscount();
				String line = "<product label=\"" + escapeXml(produs) + "\" price=\"" + Utils.getString2Decimals(pUnitAfterDisc) + "\" quantity=\"" + cantitate + "\" vat=\"" + ecrSale.getCodTva() + "\" priceOriginal=\"" + Utils.getString2DecimalsNoTrunc(ecrSale.getPpuOriginal()) + "\"/>\n";
				String strInitialPrice = ecrSale.getPpuOriginal() + "";
				String strPriceAfterDise = ecrSale.getPpuOriginal() + "";
				if (strInitialPrice == null) {
					strInitialPrice = "";
				}
				if (strPriceAfterDise == null) {
					strPriceAfterDise = "";
				}
				strBonContent += line;
			}
			strBonContent += "\n\n";
			for(Object obj : texts) {
				String line = (String) obj;
				String ad = "<ad" + " text=\"" + escapeXml(line) + "\"/>\n";
				strBonContent += ad;
			}
			strBonContent += "\n\n";
			for (int j = 0; j < plati.size(); j++) {
				EcrPlata ecrPlata = (EcrPlata) plati.get(j);
				String tipPlata = ecrPlata.getTipPlata();
				double sumaPlata = ecrPlata.getSuma();
				String payment = "<payment" + " type=\"" + tipPlata + "\" amount=\"" + sumaPlata + "\"/>\n";
				strBonContent += payment;
			}
			strBonContent += "</receipt>\n\n";
			pendingBons.add(strBonContent);
		}

	}

	@Override
	public void forceTotal() {
	}

	@Override
	public void setWebserver(WebServerInterface webserver) {
		super.setWebserver(webserver);
		startECR();
	}

	@Override
	public void deleteNonPrintedBons() {
		synchronized(bonsLock) {
			pendingBons.clear();
		}
	}

	@Override
	public int getNoOfBonsToPrint() {
		int retVal = 0;
		synchronized(bonsLock) {
			retVal =  pendingBons.size();
		}
		return retVal;
	}
}
