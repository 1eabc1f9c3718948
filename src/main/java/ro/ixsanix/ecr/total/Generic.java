package ro.ixsanix.ecr.total;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.EcrUtils;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister {
	private boolean discountGlobal;

	@Override
	@SuppressWarnings("rawtypes")
	public void buildConfiguration(Properties props) {
		super.buildConfiguration(props);
		discountGlobal = Boolean.parseBoolean(props.getProperty("discountGlobal", "false"));
	}

	@Override
	@SuppressWarnings("unused")
	public void printBonFiscal(Vector<EcrSale> listaVanzari, double importTotal, Vector<EcrPlata> listaPlati, TipPlata tipPlata, Vector<String> interogariEcr, String operator,
			int departament) {

		// Every message is framed by "KARAT" and "END KARAT"; introduNumerar uses the same frame.
		String stringToSend = "KARAT\n";
		for (Iterator iterator = listaVanzari.iterator(); iterator.hasNext();) {

			EcrSale vanzare = (EcrSale) iterator.next();
			double cantitate = vanzare.getQuantity();
			double ppuOriginal = 0;
			String codTva = vanzare.getCodTva();
			// With discountGlobal the sale goes at the original price and the difference follows
			// as its own adjustment line; otherwise the discounted price is sent and no adjustment
			// is added.
			if (discountGlobal) {
				ppuOriginal = vanzare.getPpuOriginal();
			} else {
				ppuOriginal = vanzare.getPpuDupaDiscount();
			}
			String pret = EcrUtils.getPrice(8, onlineDecimalPlaces, ppuOriginal);
			String denumire = vanzare.getProduct();
			// max 16
			int i = 16;
			// The name is forced to exactly 16 characters, cut or padded with spaces, then
			// uppercased.
			if (denumire.length() > i) {
				denumire = denumire.substring(0, i);
			} else if (denumire.length() < i) {
				String denumireTmp = denumire;
				for (int j = denumire.length(); j < i; j++) {
					denumireTmp += " ";
				}
				denumire = denumireTmp;
			}
			denumire = denumire.toUpperCase();

			// formatam cantitate;
			String cuantum = EcrUtils.getPrice(9, 3, cantitate);
			// Cuantum formatat la 3 zecimale formateaza exact sau adauga
			// pozitii goale
			String codDepartament = "";

			// Layout: "*", name, eight spaces, 8-character price, onlineDecimalPlaces as written,
			// 9-character quantity with 3 decimals, VAT code.
			String stringDeAdaugat = "*" + denumire + "        " + pret + onlineDecimalPlaces + cuantum + codTva;

			// The department field ends with "0"; a department failing the check becomes "00".
			if (!Validators.correctString(codDepartament = vanzare.getDepartament() + "")) {
				stringDeAdaugat += "00";
			} else {
				stringDeAdaugat += codDepartament + "0";
			}

			stringToSend += stringDeAdaugat;

			stringToSend += "\n";

			// adaugam discountul
			if (discountGlobal) {
				double ppuOriginalTmp = (vanzare.getPpuOriginal());
				double ppuDupaDiscountTmp = (vanzare.getPpuDupaDiscount());
				String operand = "";
				double discount = 0;
				// Equal prices skip only the adjustment line, since it is the last step of the
				// loop.
				if (ppuOriginalTmp > ppuDupaDiscountTmp) {
					// acordam saldo negativ
					operand = "-";
					discount = ppuOriginalTmp - ppuDupaDiscountTmp;
				} else if (ppuOriginalTmp < ppuDupaDiscountTmp) {
					// acordam saldo pozitiv
					operand = "+";
					discount = ppuDupaDiscountTmp - ppuOriginalTmp;
				} else {
					continue;
				}
				// The adjustment is sent with 2 decimals, zero-filled to 8 characters.
				long lPpuDupaDiscount = FloatUtils.convertToLong(discount, 2);
				String ppuDupaDiscount = lPpuDupaDiscount + "";
				ppuDupaDiscount = UtilsNoarch.getStringMaxSize(8, ppuDupaDiscount, '0', true);
				// 2 = Aceasta modificare afecteaza doar ultima opératie înregistrata cumulative cu opratiile urmatoare nec conditionate.
				stringToSend += "" + operand + ppuDupaDiscount + 2 + vanzare.getCodTva();
				stringToSend += "\n";
			}
		}
		// daca s au facut comentarii le facem aici
		for (String interogare : interogariEcr) {
			// interogariEcr must not be null; each comment becomes a "P" line of at most 16
			// characters.
			stringToSend += "P" + UtilsNoarch.getStringMaxSize(16, interogare, null, false) + "\n";
		}

		String plataNumerar = "T0000010000  CASH\n";
		// sunt platie?
		if (listaPlati != null && listaPlati.size() != 0) {

			double totalPlatiFiscale = 0;

			if (listaPlati.size() > 1) {
				// multe platii
				for (EcrPlata plata : listaPlati) {
					stringToSend += "RQ";
					// Only one character of the mapping is kept here, unlike the single-payment
					// line.
					stringToSend += UtilsNoarch.getStringMaxSize(1, plata.getEcrMapping() + "", null, false);
					stringToSend += UtilsNoarch.getStringMaxSize(6, plata.getTipPlata().toUpperCase(), ' ', false);
					stringToSend += "    ";
					// in suma se exprima total cu 2 zecimale
					String suma = Utils.getString2DecimalsNoTrunc(plata.getSuma());
					// Amounts go as digits only: 12.50 becomes 1250, zero-filled to 8 characters.
					suma = UtilsNoarch.getStringMaxSize(8, stripNonDigits(suma), '0', true);
					stringToSend += suma;
					// 2 = Aceasta modificare se refera numai la ultima operaiune si
					// se cumuleaza cu urmatoarele operatiuni daca acestea nu sunt conditionate.
					stringToSend += "2";
					stringToSend += "\n";
					totalPlatiFiscale += plata.getSuma();
				}
			} else {
				// doar o singura platie
				EcrPlata plata = listaPlati.get(0);
				stringToSend += "T";
				// A single payment is scaled by 1000 and rounded: 12.5 becomes 12500, sent as 9
				// characters, and the mapping follows unshortened.
				int sumaPlatii = (int) Math.round(plata.getSuma() * 1000);
				String sumaPlatiiFormatted = sumaPlatii + "";
				sumaPlatiiFormatted = UtilsNoarch.getStringMaxSize(9, sumaPlatiiFormatted + "", '0', true);
				stringToSend += sumaPlatiiFormatted;
				// tipul platii
				stringToSend += plata.getEcrMapping();
				stringToSend += UtilsNoarch.getStringMaxSize(6, plata.getTipPlata().toUpperCase(), ' ', false);
				stringToSend += "\n";
				totalPlatiFiscale += plata.getSuma();
			}

			// A cash line is added when payments fall short of importTotal, and always after
			// several payments; one payment covering the total closes the receipt alone.
			if (FloatUtils.convertToLong(totalPlatiFiscale, 2) < FloatUtils.convertToLong(importTotal, 2) || listaPlati.size() > 1) {
				// restul se plateste numerar
				stringToSend += plataNumerar;
			}
		} else {
			// nu este platit... Platim noi pentru ei la cash
			stringToSend += plataNumerar;
		}

		// inchidem cu finalizare
		stringToSend += "END KARAT\n";
		pt.addToQueue(stringToSend);
	}

	@Override
	public boolean numerarInputReady() {
		// Cash movements are always accepted.
		return true;
	}

	@Override
	public void introduNumerar(double suma) {
		// definim mesajul
		String stringToSend = "KARAT\n";
		stringToSend += "RI";

		// in suma se exprima total cu 2 zecimale
		String sumaFormatted = Utils.getString2DecimalsNoTrunc(Math.abs(suma));
		// pastram doar cifrele, fara separatorul zecimal
		sumaFormatted = UtilsNoarch.getStringMaxSize(8, stripNonDigits(sumaFormatted), '0', true);

		// A zero amount sends nothing at all.
		if (suma < 0) {
			stringToSend += "-" + sumaFormatted + "2";
			stringToSend += "  CASH0";
			stringToSend += "\n";
		} else if (suma > 0) {
			stringToSend += "+" + sumaFormatted + "2";
			stringToSend += "  CASH0";
			stringToSend += "\n";
		} else {
			// suma nula, nu trimitem nimic
			return;
		}

		// plata numerar
		stringToSend += "T" + "0000010000" + "   LEI";
		stringToSend += "\n";

		// inchidem cu finalizare
		stringToSend += "END KARAT\n";
		pt.addToQueue(stringToSend);
	}

	private static String stripNonDigits(String input) {
		return input.replaceAll("[^0-9]", "");
	}

	@Override
	public void forceTotal() {
	}
}
