/*
 * Builds the text for a fiscal receipt and hands it to pt.addToQueue. The text holds one
 * comma-separated line per sale, an optional "+" subtotal line, then payment lines, each ending in
 * \r\n. buildConfiguration sets whether the subtotal line is sent and how payment amounts show
 * their decimal separator; the constructor's "." default lets printBonFiscal run before
 * configuration. When no payments are listed, either the single payment type gets the whole total
 * or, with no type at all, a "<" line is sent.
 */
package ro.ixsanix.ecr.sapel;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister {
	private boolean subtotalRequired;
	private boolean showDecimalSimbol;
	private String decimalSimbol;
	public Generic() {
		decimalSimbol = ".";
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void buildConfiguration(Properties props) {
		super.buildConfiguration(props);
		subtotalRequired = Boolean.parseBoolean(props.getProperty("subtotalRequired", "false"));
		showDecimalSimbol = Boolean.parseBoolean(props.getProperty("showDecimalSimbol", "false"));
		decimalSimbol = props.getProperty("decimalSimbol", ".");
	}

	@Override
	@SuppressWarnings("unused")
	public void printBonFiscal(Vector listaVanzari, double importTotal, Vector listaPlati, TipPlata tipPlata, Vector interogariEcr, String operator, int departament) {

		String stringToSend = "";
		for (Iterator iterator = listaVanzari.iterator(); iterator.hasNext();) {
			String vanzareBuild = "";
			EcrSale vanzare = (EcrSale) iterator.next();

			// Denumire comprimata la 20 de cifre
			String denumireProdus = UtilsNoarch.getStringMaxSize(20, vanzare.getProduct(), ' ', false) + ",";

			// Cantitatea
			double q = vanzare.getQuantity();
			// Cuantum formatat la 3 zecimale formateaza exact sau adauga pozitii goale
			String cuantum = Utils.getString3DecimalsNoTrunc(q);
			// Comprima la 8 caractere completand cu zero pozitiile goale
			cuantum = UtilsNoarch.getStringMaxSize(8, cuantum, '0', true);
			// Each field but the last is closed by a comma; the department code ends the line
			// without one.
			cuantum += ",";

			// Pretul unitar formatat
			long lPpu = FloatUtils.convertToLong(vanzare.getPpuDupaDiscount(), this.onlineDecimalPlaces);
			String ppu = lPpu + "";

			ppu = UtilsNoarch.getStringMaxSize(8, ppu, '0', true);
			ppu += ",";

			// Codul departament este cifra
			String codDepartament = vanzare.getDepartament() + "";
			// Limita la doua pozitii
			codDepartament = UtilsNoarch.getStringMaxSize(2, codDepartament, '0', true);

			vanzareBuild = denumireProdus + cuantum + ppu + "" + codDepartament;

			stringToSend += vanzareBuild + "\r\n";

		}

		// The lone "+" line is sent only when subtotalRequired is true, after every sale and
		// before any payment.
		if (subtotalRequired) {
			stringToSend += "+" + "\r\n";
		}
		// sunt platie?
		if (listaPlati != null && listaPlati.size() != 0) {
			// construim liniile de pe fiecare Plata

			for (Iterator iterator = listaPlati.iterator(); iterator.hasNext();) {
				EcrPlata plata = (EcrPlata) iterator.next();
				String suma = Utils.getString2DecimalsNoTrunc(plata.getSuma());

				// With a comma separator the decimal symbols of the 2-decimal amount are switched;
				// then, unless showDecimalSimbol is true, stripDots removes the decimalSimbol
				// character so the amount goes out as digits only, which needs a non-empty
				// decimalSimbol for charAt(0).
				if (decimalSimbol.contains(",")) {
					suma = Utils.switchDecimalSimbols(suma);
				}

				if (!showDecimalSimbol) {
					suma = Utils.stripDots(suma, decimalSimbol.charAt(0));
				}

				String tiplPlata = plata.getEcrMapping() + "";

				// The payment mapping is put directly in front of the amount, with no separator.
				String output = tiplPlata + suma;
				stringToSend += output + "\r\n";
			}
		} else {
			// A null tipPlata with no payment list sends "<" alone, with no amount.
			if (tipPlata == null) {
				// nu este platit... Platim noi pentru ei la cash
				stringToSend += "<" + "\r\n";
			} else {
				// Same amount formatting as for listed payments, applied here to importTotal.
				String suma = Utils.getString2DecimalsNoTrunc(importTotal);
				if (decimalSimbol.contains(",")) {
					suma = Utils.switchDecimalSimbols(suma);
				}

				if (!showDecimalSimbol) {
					suma = Utils.stripDots(suma, decimalSimbol.charAt(0));
				}
				String tiplPlata = tipPlata.getEcrMapping() + "";
				stringToSend += tiplPlata + suma + "\r\n";
			}
		}
		pt.addToQueue(stringToSend);
	}

	@Override
	public void forceTotal() {
	}
}
