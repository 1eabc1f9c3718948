/*
 * Converts sales and payments into a semicolon-separated command text and hands it to addToQueue.
 * Each sale becomes one "q;1;" line, followed by a "q;4;" line with the total and five payment
 * amounts. All amounts go through formatAmount, which turns each value into a scaled integer and
 * writes zero as an empty field.
 */
package ro.ixsanix.ecr.optimus;

import java.util.Enumeration;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.optimus.nativeImpl.Payment;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;

public class TangoDrv extends AbstractCashRegister
{
	public void printBonFiscal(Vector sales, double total, Vector payments, TipPlata tip, Vector ads,
			String vanzator, int nr_bon)
	{
		String data ="";
		for (Enumeration e = sales.elements(); e.hasMoreElements();)
		{
			EcrSale sale = (EcrSale) e.nextElement();
			// Quantity is rounded to 3 decimals and price to 2 before they are multiplied, so the
			// sent line total comes from the same rounded values.
			double count = FloatUtils.roundDoubleUp(sale.getQuantity(), 3);
			double price = FloatUtils.roundDoubleUp(sale.getPpuDupaDiscount(), 2);

			double res_of2 = FloatUtils.roundDoubleUp(count * price, 2);
			String priceStr = formatAmount(onlineDecimalPlaces, price);

			// product names are cut to the printer's line width
			int maxLength = 18;
			String prod = sale.getProduct();
			if (prod.length() > maxLength)
			{
				prod = prod.substring(0, maxLength);
			}
	
			// Quantities always use 3 decimal places, whatever onlineDecimalPlaces is.
			String cantStr = formatAmount(3, count);
			String totalStr = formatAmount(onlineDecimalPlaces, res_of2);

			String codTva = sale.getCodTva();
			char tva = 'A';
			if (codTva.length() > 0)
			{
				tva = codTva.charAt(0);
			}
			// Field order is name, VAT letter, price, quantity, line total, followed by two empty
			// fields.
			data = data + "q;1;" + prod + ";" + tva + ";" + priceStr+";" + cantStr + ";" + totalStr + ";;";
			data = data + "\n";
		}

		// The payment fields are appended to this same line with no newline between them.
		data = data + "q;4;" + formatAmount(onlineDecimalPlaces, total);
		data = data + formatPayments(payments);
		pt.addToQueue(data);
	}

	private String formatPayments(Vector payments)
	{
		String data = new String();
		
		// The five slots stand for CASH, CHECK, CC, COUPON and CARD in that order, which is also
		// their output order.
		double p1=0;
		double p2=0;
		double p3=0;
		double p4=0;
		double p5=0;
		
		if (payments != null && payments.size()>0)
		{
			for (int i = 0; i < payments.size(); i++)
			{
				EcrPlata pl = (EcrPlata) payments.get(i);
				String ecrMapping = pl.getEcrMapping();
				double suma = pl.getSuma();
	
				try
				{
					Payment.TYPE t = Payment.TYPE.valueOf(ecrMapping);
					if (t==Payment.TYPE.CASH)
					{
						p1+=suma;
					}
					else if (t==Payment.TYPE.CHECK)
					{
						p2+=suma;
					}
					else if (t==Payment.TYPE.CC)
					{
						p3+=suma;
					}
					else if (t==Payment.TYPE.COUPON)
					{
						p4+=suma;
					}
					else if (t==Payment.TYPE.CARD)
					{
						p5+=suma;
					}
				}
				catch (IllegalArgumentException ex)
				{
					// A payment whose mapping names no type is logged and left out of every slot.
					Logger.logException(this, ex);
				}
			}
		}
		
		// The result is always ";p1;p2;p3;p4;p5;", and empty fields stand for zero amounts.
		data = ";" + formatAmount(onlineDecimalPlaces, p1)+";";
		data = data + formatAmount(onlineDecimalPlaces, p2)+";";
		data = data + formatAmount(onlineDecimalPlaces, p3)+";";
		data = data + formatAmount(onlineDecimalPlaces, p4)+";";
		data = data + formatAmount(onlineDecimalPlaces, p5)+";";
		return data;
	}
	/**
	 * A zero value returns an empty string; any other value is converted to a long at the given
	 * number of decimals.
	 */
	private static String formatAmount(int no_of_decimals, double valueToTransform)
	{
		if (Utils.isValueZero(valueToTransform))
		{
			return "";
		}
		long afterTransform;
		{
			afterTransform = FloatUtils.convertToLong(valueToTransform, no_of_decimals);
		}
		return afterTransform +"";
	}

	public void forceTotal()
	{
	}
}
