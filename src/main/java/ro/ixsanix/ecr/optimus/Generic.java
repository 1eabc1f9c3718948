/*
 * Connects the abstract cash register to a native receipt driver. buildConfiguration reads the
 * flags and the serial port name filters. startECR, which finishInitialize calls, creates and
 * starts a driver with those settings, so configuration has to happen before startup for the
 * settings to take effect. Receipts reach the driver by two paths: an XML string parsed into a
 * receipt, or sales and payment vectors converted by printBonFiscal. Both paths end in processBon,
 * which queues the receipt on the driver and does nothing while no driver exists.
 */
package ro.ixsanix.ecr.optimus;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrReceipt;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.optimus.nativeImpl.Bon;
import ro.ixsanix.ecr.optimus.nativeImpl.MG1200Impl;
import ro.ixsanix.ecr.optimus.nativeImpl.Payment;
import ro.ixsanix.ecr.optimus.nativeImpl.Produs;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister
{
	/**
	 * When true, printBonFiscal turns the summed per-item discounts into one receipt-wide
	 * percentage.
	 */
	private boolean globalDiscountEnabled;
	private boolean notificationsEnabled;
	private MG1200Impl driver;
	
	/**
	 * Port name patterns passed to each driver created in startECR; buildConfiguration replaces
	 * this list with the configured one.
	 */
	private Vector portFilters = new Vector();
	
	public Generic()
	{
	}
	
	public void buildConfiguration(Properties p) throws RuntimeException
	{
		super.buildConfiguration(p);
		boolean _forceTotal = Boolean.parseBoolean(p.getProperty("forceTotal","false"));
		notificationsEnabled = Boolean.parseBoolean(p.getProperty("errorNotifications", "true"));

		globalDiscountEnabled = Boolean.parseBoolean(p.getProperty("discountGlobal","false"));
		String filters = p.getProperty("ecrPortFilters","/dev/ttyS.,/dev/ttyUSB.,COM.");
		// The default "/dev/ttyS.,/dev/ttyUSB.,COM." becomes "ttyS.,ttyUSB.,COM." here, so the
		// driver gets names without the device directory.
		filters = filters.replace("/dev/", "");
		portFilters = UtilsNoarch.splitString(filters, ',');
	
		String lic = p.getProperty("ecrLicenceCode","YOUR_LICENCE_CODE");
	}
	
	public void stopECR()
	{
		Logger.logVerbose(this, "STOPING ECR DRIVER: " + driver);
		if (driver != null)
		{
			driver.stop();
		}
	}
	
	public void startECR()
	{
		Logger.logVerbose(this, "STARTING ECR DRIVER: " + driver);
		// An existing driver is stopped before it is replaced, so a restart never leaves two
		// drivers running.
		if (driver != null)
		{
			driver.stop();
		}
		driver = new MG1200Impl("0",portFilters);
		// Notifications are set before start so they apply from the driver's first action.
		driver.setNotifications(notificationsEnabled);
		driver.start();
	}
	
	public void processXml(String xml)
	{
		try
		{
			XmlHandler handler = new XmlHandler();
			Utils.importXml(handler, xml);
			EcrReceipt b;
			processBon(b = handler.getReceipt());
		}
		catch (Exception ex)
		{
			Logger.logError(this, ex);
			ex.printStackTrace();
		}
	}
	
	public void processBon(EcrReceipt receipt)
	{
		if (driver != null)
		{
			driver.addEcrReceipt(receipt);
		}
	}
	
	/**
	 * Builds one native receipt from the sales, ads and payments, then tops up the cash payment if
	 * the payments fall short of the item total.
	 */
	public void printBonFiscal(Vector sales, double total, Vector payments, TipPlata tip, Vector ads, String vanzator, int nr_bon)
	{
		Bon bon = new Bon(nr_bon); 
		double subtotal = 0;
		double subtotal_dupa_discount = 0;
		double subtotal_procent = 0;
		double totalPlati = 0;
		for (Enumeration e = sales.elements(); e.hasMoreElements();)
		{
			EcrSale sale = (EcrSale) e.nextElement();
			String desc = sale.getProduct();
			double count = sale.getQuantity();
			double price = sale.getPpuDupaDiscount();

			// subtotal sums list prices. subtotal_dupa_discount sums discount amounts: 2 units
			// listed at 10.00 and sold at 9.00 add 20.00 and 2.00.
			subtotal += sale.getPpuOriginal() * sale.getQuantity();
			subtotal_dupa_discount += (sale.getPpuOriginal() - sale.getPpuDupaDiscount()) * sale.getQuantity();
			
			// Each line total is rounded up to 2 decimals before summing, so the payable amount is
			// a sum of rounded lines.
			double res_of2 = FloatUtils.roundDoubleUp(sale.getQuantity() * sale.getPpuDupaDiscount(), 2);
			totalPlati+=res_of2;
			String codTva = sale.getCodTva();
			// The VAT letter defaults to 'A' when the code is empty; otherwise only its first
			// character is used.
			char tva = 'A';
			if (codTva.length() > 0)
			{
				tva = codTva.charAt(0);
			}
			Produs p = new Produs(desc, price, count,tva);
			bon.add(p);
			Logger.logDebug(this, "Produs: " + p.toString());
		}
		if (globalDiscountEnabled && subtotal_dupa_discount != 0)
		{
			
			// With the numbers above, 2.00 * 100 / 20.00 gives a 10 percent value for the receipt.
			subtotal_procent = subtotal_dupa_discount * 100 / subtotal;
			System.out.println("subtotal procent = " + subtotal_procent);
			bon.setAdaosTotal(subtotal_procent);
			Logger.logDebug(this, "subtotal procent = " + subtotal_procent);
		}
		for (Object adO : ads)
		{
			String adv = (String) adO;
			bon.add(adv);
		}
		
		Payment paymentForDiffs = null;
		// Keeps the item sum so that totalPlati can be reused to sum the payments.
		double totalAfterDiscount = totalPlati; 
		totalPlati=0;
		for (Enumeration e = payments.elements(); e.hasMoreElements();)
		{
			EcrPlata pl = (EcrPlata) e.nextElement();
			double suma = pl.getSuma();
			String mapping = pl.getEcrMapping();
			// valueOf throws IllegalArgumentException when the mapping names no constant, and that
			// exception leaves this method.
			Payment.TYPE t = Payment.TYPE.valueOf(mapping);
			Payment p = new Payment(suma, t);
			if (t == Payment.TYPE.CASH)
			{
				// If several cash payments exist, the last one receives any difference.
				paymentForDiffs = p;
			}
			bon.addPayment(p);
			Logger.logDebug(this, "Payment: " + mapping + " : " + suma);
			totalPlati += FloatUtils.roundDoubleUp(suma, 2);
		}
		// Items totalling 30.00 paid with 29.50 give a diff of 0.50, which is added to the cash
		// payment or becomes a new cash payment. An overpayment leaves a negative diff and is not
		// changed.
		double diff = FloatUtils.roundDoubleUp(totalAfterDiscount - totalPlati, 2);
		if (diff > 0)
		{
			Logger.logWarning(this, "Diferenta de plata: " + diff + " . Adaugam diferenta pe cash !!");
			if (paymentForDiffs != null)
			{	
				{
					paymentForDiffs.setValue(paymentForDiffs.getValue() + diff);
				}
			}
			else
			{
				paymentForDiffs = new Payment(diff, Payment.TYPE.CASH);
				bon.addPayment(paymentForDiffs);
			}
		}
		processBon(bon);
	}
	
	public void forceTotal()
	{
		
	}

	public void finishInitialize()
  {
	  super.finishInitialize();
  	startECR();
  }

	public void deleteNonPrintedBons()
  {
  	if (inter != null)
  	{
  		driver.deleteNonPrintedBons(inter);
  	}
  }

	/**
	 * Reports 0 while no driver has been started.
	 */
	public int getNoOfBonsToPrint()
  {
		if (driver != null)
		{
			return driver.getNoOfBonsToPrint();
		}
	  return 0;
  }
}
