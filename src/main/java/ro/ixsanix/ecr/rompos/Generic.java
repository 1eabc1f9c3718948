/*
 * Drives a fiscal printer through files and a print queue. printBonFiscal turns sales and payments
 * into one tab-separated text and hands it to pt.addToQueue. Receipt comment lines, X reports and
 * Z reports are written as files in onlineDirectory. Any comment lines go into DESCRIERE.TXT
 * before the receipt text is queued. Prices and payment amounts are sent as whole numbers scaled
 * by 10000, so no decimal separator appears in the data.
 */
package ro.ixsanix.ecr.rompos;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister {
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void buildConfiguration(Properties props) throws RuntimeException {
		super.buildConfiguration(props);
	}

	@Override
	@SuppressWarnings("unused")
	public void printBonFiscal(Vector listaVanzari, double importTotal, Vector listaPlati, TipPlata tipPlata, Vector interogariEcr, String operator, int departament) {
		String stringToSend = "";

		for (Iterator iterator = listaVanzari.iterator(); iterator.hasNext();) {
			EcrSale vanzare = (EcrSale) iterator.next();
			// Tabs are stripped from the name because a tab ends each field, so a stray tab would
			// shift the quantity, price and VAT code into the wrong columns.
			String denumireProdus = vanzare.getProduct().replaceAll("\t", "").trim() + "\t";
			String cuantumProdus = Utils.getString3DecimalsNoTrunc(vanzare.getQuantity()) + "\t";

			// AP asteapta 4 zecimale dc sunt in formatul intreg!
			long lPpuDupaDiscount = Math.round(vanzare.getPpuDupaDiscount() * 10000.0);
			// lPpuDupaDiscount is the price times 10000 rounded to the nearest whole number:
			// 12.5 becomes 125000.
			String ppuDupaDiscount = "" + lPpuDupaDiscount + "\t";

			String codTva = vanzare.getCodTva().replaceAll("\t", "").trim() + "\t";

			// Each sale becomes one record of four tab-ended fields closed by \n\r: the name, the
			// quantity from getString3DecimalsNoTrunc, the scaled price (125000 for 12.5) and the
			// VAT code.
			stringToSend += denumireProdus + cuantumProdus + ppuDupaDiscount + codTva + "\n\r";
		}

		// sunt platie?
		if (listaPlati != null && listaPlati.size() != 0) {
			// termin ultima linie
			stringToSend += (char) 0x07;
			// The 0x07 character and this tab end the last sale record and open the payment part;
			// with no payments neither is sent.
			stringToSend += "\t";
			for (Iterator iterator = listaPlati.iterator(); iterator.hasNext();) {
				EcrPlata plata = (EcrPlata) iterator.next();
				String mapare = plata.getEcrMapping().replaceAll("\t", "").trim() + "\t";
				// AP asteapta 4 zecimale dc sunt in formatul intreg!
				long sume = Math.round(plata.getSuma() * 10000.0);
				// Amounts use the same 10000 scale as prices, so 7.25 becomes 72500.
				String suma = "" + sume + "\t";

				stringToSend += mapare + suma;
			}
		}

		// Scriem interogarile de ecr in DESCRIERE.TXT
		if (interogariEcr.size() > 0) {
			String bonEcr = "";
			for (int i = 0; i < interogariEcr.size(); i++) {
				String lineEcr = (String) interogariEcr.elementAt(i);
				// Lines rejected by Validators.correctString are skipped rather than written as
				// empty lines.
				if (!Validators.correctString(lineEcr)) {
					continue;
				}

				String lineNoSpaces = UtilsNoarch.getStringMaxSize(40, lineEcr, null, false);
				bonEcr += lineNoSpaces + "\r\n";
			}
			// The file is written only when there is at least one query line, so otherwise any
			// earlier DESCRIERE.TXT stays as it was.
			printComments(bonEcr);
		}
		
		pt.addToQueue(stringToSend);
	}

	@Override
	public void forceTotal() {
	}

	public void printComments(String printerComments) {
		FileWriter fw = null;
		try {
			// FileWriter without append replaces the whole file, so each call keeps only the
			// latest comments; an IOException is logged, not thrown.
			fw = new FileWriter(this.onlineDirectory +File.separator+"DESCRIERE.TXT");
			fw.write(printerComments);
			fw.flush();
			fw.close();
		}
		catch (IOException e) {
			Logger.logException(this, e);
		}
		finally {
			if (fw != null) {
				try {
					fw.close();
				}
				catch (IOException e) {
					Logger.logException(this, e);
				}
			}
		}
	}

	@Override
	public void printX() {
		try {
			// The request is a file holding a single tab; only the file name differs between this
			// X request and the RAPZ.TXT written by printZ.
			FileWriter fw = new FileWriter(this.onlineDirectory +File.separator+"RAPX.TXT");
			fw.write("\t");
			fw.close();
		}
		catch (IOException e) {
			Logger.logException(this, e);
		}
	}

	@Override
	public void printZ() {
		try {
			FileWriter fw = new FileWriter(this.onlineDirectory+File.separator+"RAPZ.TXT");
			fw.write("\t");
			fw.close();
		}
		catch (IOException e) {
			Logger.logException(this, e);
		}
	}

}
