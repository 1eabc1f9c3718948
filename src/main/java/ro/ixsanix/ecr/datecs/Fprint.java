/*
 * Formats a fiscal receipt as a batch of newline-separated text commands and hands it to the print
 * queue pt in one call. printBonFiscal writes one S line per sale, a single P line for all ads, an
 * optional global discount, one T line per payment, and a bare T line that closes the total when
 * needed. buildConfiguration must run first, because its four property flags choose the price
 * format, the discount mode and when the closing total is forced. introduNumerar and forceTotal
 * each queue a single command.
 */
package ro.ixsanix.ecr.datecs;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Fprint extends AbstractCashRegister {

	private boolean forceTotalEnabled;
	private boolean forceTotalTwoDecimals;
	private boolean globalDiscount;

	private boolean priceAsLong;

	public void buildConfiguration(Properties props) {

		super.buildConfiguration(props);

		forceTotalEnabled = Boolean.parseBoolean(props.getProperty("forceTotal", "false"));
		forceTotalTwoDecimals = Boolean.parseBoolean(props.getProperty("forceTotalAt2Decimals", "false"));
		globalDiscount = Boolean.parseBoolean(props.getProperty("discountGlobal", "false"));
		priceAsLong = Boolean.parseBoolean(props.getProperty("priceAsLong", "false"));
	}

	public void printBonFiscal(Vector sales, double totalPlusDiscount,
														 Vector plati, TipPlata optionalTipPlata,
														 Vector ads, String idBon, int idOrder) {

		// mul is 10 to the power onlineDecimalPlaces and is used when priceAsLong sends amounts as
		// integers. With 2 places, a price of 12.5 becomes 1250.
		long mul = 1;
		for (int i = 0; i < onlineDecimalPlaces; i++) {
			mul *= 10;
		}

		String content = "";
		Iterator iter = sales.iterator();
		EcrSale e;
		boolean twoDecimals = false;

		double totalOriginal = 0;
		double totalDiscount = 0;

		while (iter.hasNext()) {
			String info = "S,1,______,_,__;"; // linie tip
			e = (EcrSale) iter.next();
			String product = e.getProduct().toUpperCase();
			info += UtilsNoarch.getStringMaxSize(22, product, null, false) + ";";

			double qty = e.getQuantity();
			double unitPrice = e.getPpuDupaDiscount();

			// In global-discount mode, lines carry the original price and the discount is applied
			// once to the whole receipt further down.
			if (globalDiscount) {
				unitPrice = e.getPpuOriginal();
			}

			if (priceAsLong) {
				info += Math.round(unitPrice * mul) + ";";
			} else {
				info += Utils.getString2DecimalsNoTrunc(unitPrice) + ";";
			}

			info += Utils.getString3DecimalsNoTrunc(qty) + ";";
			String departament = getDepartament(e);
			info += departament + ";";
			String grupa = getGrupa(e);
			info += grupa + ";";
			String codTva = e.getCodTva();
			if (Validators.correctString(codTva)) {
				info += codTva;
			}
			info += ";0;0;";

			content += info + "\n";

			// totalBon uses the price actually printed on the line. totalOriginal and
			// totalDiscount always use the original and discounted prices, and they feed the
			// global discount percentage.
			double totalBon = (unitPrice * e.getQuantity());


			totalOriginal += e.getPpuOriginal() * e.getQuantity();
			totalDiscount += (e.getPpuOriginal() - e.getPpuDupaDiscount()) * e.getQuantity();

			// A line total that roundDoubleUp to one decimal would change sets twoDecimals. That
			// flag can force the closing total when forceTotalAt2Decimals is set.
			if (totalBon != FloatUtils.roundDoubleUp(totalBon, 1)) {
				Logger.logWarning(this, "2 Zecimale !! " + info);
				twoDecimals = true;
			}
		}

		// adaugare ads
		if (ads.size() > 0) { // se adauga doar daca exista

			// All ads share one P line. The prefix is written once, and each ad is upper-cased and
			// cut into 16-character pieces, each ending in a semicolon.
			String line = "P,1,______,_,__;"; // linie tip
			content += line;
		}

		for (int j = 0; j < ads.size(); j++) {
			String ad = (String) ads.elementAt(j);

			// face si uppercase
			ad = ad.toUpperCase();

			List l = Utils.splitEqually(ad, 16);
			for (String s : (List<String>) l) {
				content += s + ";";
			}
		}

		if (ads.size() > 0) {
			content += ";";
			content += ";;";
			content += "\n";
		}

		// adaugare discount global
		if (globalDiscount && totalDiscount != 0) {
			// A zero discount writes nothing here. Otherwise a T line with code 4 precedes the C
			// line.
			content += "T,1,______,_,__;4;;;;;\n";

			// c is the character '1' for a discount and '0' for a surcharge, the same codes the
			// XML handler writes for discount and adaos. A negative total is made positive first.
			char c = 49;
			if (totalDiscount < 0) { // discount negativ ; adaos
				c = 48;
				totalDiscount = -totalDiscount;
			}
			// This is the percentage of the original total: 10 off 200 gives 5.00.
			double cota = totalDiscount * 100 / totalOriginal;
			content += "C,1,______,_,__;" + c + ";" + Utils.getString2DecimalsNoTrunc(cota) + ";;;;\n";

		}

		// totalizare, cu / fara plati
		double totalIncasari = 0;
		if (plati != null && plati.size() != 0) {
			for (Iterator iterator = plati.iterator(); iterator.hasNext(); ) {
				EcrPlata plata = (EcrPlata) iterator.next();
				double suma = plata.getSuma();

				if (priceAsLong) {
					content += "T,1,______,_,__;" + plata.getEcrMapping() + ";" + Math.round(mul * suma) + ";;;;\n";
				} else {
					content += "T,1,______,_,__;" + plata.getEcrMapping() + ";" + Utils.getString2DecimalsNoTrunc(suma) + ";;;;\n";
				}

				totalIncasari += suma;
			}

			// A bare T line closes the receipt when any of these holds: forceTotal is set,
			// payments fall short of totalPlusDiscount, or a two-decimal line meets
			// forceTotalAt2Decimals.
			if (forceTotalEnabled || totalIncasari < totalPlusDiscount || (twoDecimals && forceTotalTwoDecimals)) {
				content += "T,1,______,_,__;\n";
			}

		} else {
			// With no payments, the bare T line is always added.
			content += "T,1,______,_,__;\n";
		}


		pt.addToQueue(content);
		Logger.logDebugVerbose(this, "Content bon fiscal : " + content);

	}

	public void introduNumerar(double suma) {

		String sign;
		// A positive amount gets sign "0" and a negative one gets "1", while zero queues nothing.
		// The amount itself is written as an absolute value with two decimals.
		if (suma > 0) {
			sign = "0";
		} else if (suma < 0) {
			sign = "1";
		} else {
			return;
		}
		double f = Math.abs(suma);

		String suma2Dec = Utils.getString2DecimalsNoTrunc(f);
		String content = "I,1,______,_,__;" + sign + ";" + suma2Dec + ";;;;\n";
		pt.addToQueue(content);
		Logger.logDebugVerbose(this, "Content bon fiscal : " + content);
	}

	public boolean numerarInputReady() {
		return true;
	}

	/**
	 * Queues only the bare T line, the same one printBonFiscal adds to close a receipt.
	 */
	public void forceTotal() {
		String content = "T,1,______,_,__;\n";
		pt.addToQueue(content);
		Logger.logDebugVerbose(this, "Content bon fiscal : " + content);
	}
}
