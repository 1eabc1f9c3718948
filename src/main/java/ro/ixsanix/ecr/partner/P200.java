/*
 * Turns sales, cash movements and report requests into semicolon-separated text commands and
 * queues them on the inherited pt. printBonFiscal builds one multi-line string and queues it in
 * one call. That string holds a sale line per product with an optional discount line, then text
 * lines framed by blank ones, then payment lines. Money is sent as integer hundredths via
 * convertDoubleToMoney.
 */
package ro.ixsanix.ecr.partner;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class P200 extends AbstractCashRegister {

	@Override
	public void buildConfiguration(Properties config) {
		super.buildConfiguration(config);
	}

	/**
	 * Rounds to two decimals, then scales to hundredths, so 12.5 becomes 1250.
	 */
	private static long convertDoubleToMoney(double num) {
		double tmp = FloatUtils.roundDoubleUp(num, 2);
		return Math.round(tmp * 100);
	}

	@Override
	public void printBonFiscal(Vector produse, double totalWithoutDiscount,
			Vector plati, TipPlata operator, Vector texts, String printSubtotal,
			int secondaPlata) {

		// P; mapare plata; suma;

		double total = 0;
		String cmds = "";
		for (Enumeration elements = produse.elements(); elements
				.hasMoreElements();) {
			EcrSale sale = (EcrSale) elements.nextElement();
			double qty = sale.getQuantity();
			qty = FloatUtils.roundDoubleUp(qty, 3);
			double su = sale.getPpuOriginal();

			su = su * qty;
			su = FloatUtils.roundDoubleUp(su, 2);

			// The running total is only used when no payments are passed, to build the single
			// default payment.
			total += su;
			total = FloatUtils.roundDoubleUp(total, 2);

			long price = convertDoubleToMoney(sale.getPpuOriginal());

			String prod = sale.getProduct().trim().replace('\n', ' ');
			prod = prod.toUpperCase();
			prod = UtilsNoarch.getStringMaxSize(22, prod, null, false);

			String prefix = "S";
			// A negative quantity switches the line prefix from S to VS.
			if (qty < 0) {
				prefix = "VS";
			}

			// Quantity is sent in thousandths and the price in hundredths, so quantity 1.5 at 2.40
			// gives S;NAME;1500;240;dept;.
			cmds += prefix + ";" + prod + ";"
					+ Math.round(FloatUtils.roundDoubleUp(qty, 3) * 1000) + ";"
					+ price + ";" + sale.getDepartament() + ";";
			cmds += "\n";

			// The line discount is the unit discount times the quantity. A nonzero value emits a
			// DV line and is also subtracted from the running total.
			double discount = qty * sale.getDiscountUnitar();
			discount = FloatUtils.roundDoubleUp(discount, 2);
			if (discount != 0) {
				long dValue = convertDoubleToMoney(discount);
				cmds += "DV;" + dValue + ";";
				cmds += "\n";

				total = total - discount;
				total = FloatUtils.roundDoubleUp(total, 2);

			}
		}

		if (texts.size() > 0) {
			cmds += "TL" + "; " + ";";
			cmds += "\n";
		}

		for (int i = 0; i < texts.size(); i++) {
			String s = (String) texts.elementAt(i);
			if ((s == null) || (s.length() == 0))
				s = " ";
			else {
				s = s.trim();

			}

			s = UtilsNoarch.getStringMaxSize(32, s.toUpperCase(), null, false);
			cmds += "TL;" + s + ";";
			cmds += "\n";
		}

		if (texts.size() > 0) {
			cmds += "TL" + "; " + ";";
			cmds += "\n";
		}

		if (plati != null && plati.size() != 0) {
			for (Enumeration elements = plati.elements(); elements
					.hasMoreElements();) {
				EcrPlata plata = (EcrPlata) elements.nextElement();
				cmds += "P;" + plata.getEcrMapping() + ";"
						+ convertDoubleToMoney(plata.getSuma()) + ";\n";
			}
		} else {
			// With no payments, a single payment with mapping 1 covers the computed total.
			cmds += "P;" + 1 + ";" + convertDoubleToMoney(total) + ";\n";
		}

		pt.addToQueue(cmds);
	}

	/**
	 * Introducerea si iesirea de numerar
	 * 
	 * @param suma
	 *            - suma care se introduce/scoate
	 */
	@Override
	public void introduNumerar(double suma) {
		if (suma == 0)
			return;

		// The flag is 1 for a positive amount and 0 for a withdrawal. The amount itself is always
		// sent as an absolute value.
		int intrare = 0;
		if (suma > 0) {
			intrare = 1;
		}

		long val = convertDoubleToMoney(Math.abs(suma));
		String s = "I;" + intrare + ";" + val + ";";
		pt.addToQueue(s);
	}

	@Override
	public boolean numerarInputReady() {
		return true;
	}

	@Override
	public void forceTotal() {

	}

	@Override
	public void printX() {
		pt.addToQueue("X;\n");
	}

	@Override
	public void printZ() {
		pt.addToQueue("Z;\n");
	}

}
