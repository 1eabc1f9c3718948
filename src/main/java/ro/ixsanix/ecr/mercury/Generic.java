package ro.ixsanix.ecr.mercury;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrReceipt;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.mercury.nativeImpl.MercuryImpl;
import ro.ixsanix.ecr.mercury.nativeImpl.bons.MercuryFiscalReceiptImpl;
import ro.ixsanix.ecr.mercury.nativeImpl.bons.MercuryNonFiscalReceipt;
import ro.ixsanix.ecr.mercury.nativeImpl.bons.MercuryReport;
import ro.ixsanix.ecr.mercury.nativeImpl.bons.ReportType;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.FiscalSale;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.Payment;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

/**
 * Cash register backend that turns receipts, X/Z reports and non-fiscal texts into Mercury
 * receipts and queues them on a MercuryImpl driver, which sends them over the serial port.
 */
public class Generic extends AbstractCashRegister
{
	private boolean notificationsEnabled;
	private MercuryImpl driver;

	private Vector portFilters = new Vector();

	/**
	 * Like optimus.Generic: "ecrPortFilters" lists port names or name patterns, "/dev/" stripped.
	 */
	public void buildConfiguration(Properties p) throws RuntimeException
	{
		super.buildConfiguration(p);
		notificationsEnabled = Boolean.parseBoolean(p.getProperty("errorNotifications", "true"));
		String filters = p.getProperty("ecrPortFilters", "/dev/ttyS.,/dev/ttyUSB.,COM.");
		filters = filters.replace("/dev/", "");
		portFilters = UtilsNoarch.splitString(filters, ',');
	}

	public void stopECR()
	{
		if (driver != null)
		{
			driver.stop();
		}
	}

	public void startECR()
	{
		if (driver != null)
		{
			driver.stop();
		}
		driver = new MercuryImpl(portFilters);
		driver.setNotifications(notificationsEnabled);
		driver.start();
	}

	public void finishInitialize()
	{
		super.finishInitialize();
		startECR();
	}

	private void processBon(EcrReceipt receipt)
	{
		if (driver != null)
		{
			driver.addEcrReceipt(receipt);
		}
	}

	/**
	 * Each line is sold at its discounted price, in the VAT group named by the first letter of its
	 * code (A when none matches). Payments without an amount are skipped; whatever the payments
	 * leave unpaid is paid in cash.
	 */
	public void printBonFiscal(Vector sales, double total, Vector payments, TipPlata tip, Vector ads, String vanzator, int nr_bon)
	{
		MercuryFiscalReceiptImpl bon = new MercuryFiscalReceiptImpl(nr_bon);
		for (Enumeration e = sales.elements(); e.hasMoreElements();)
		{
			EcrSale sale = (EcrSale) e.nextElement();
			FiscalSale.TaxGroup group = FiscalSale.TaxGroup.A;
			for (FiscalSale.TaxGroup g : FiscalSale.TaxGroup.values())
			{
				if (sale.getCodTva() != null && sale.getCodTva().length() > 0 && g.getId() == sale.getCodTva().charAt(0))
				{
					group = g;
				}
			}
			bon.addSale(new FiscalSale(sale.getProduct(), sale.getPpuDupaDiscount(), sale.getQuantity(), group));
		}
		for (Object ad : ads)
		{
			bon.addComment((String) ad);
		}
		double totalPlati = 0;
		for (Enumeration e = payments.elements(); e.hasMoreElements();)
		{
			EcrPlata pl = (EcrPlata) e.nextElement();
			if (pl.getSuma() > 0)
			{
				String mapping = pl.getEcrMapping();
				bon.addPayment(new Payment(pl.getSuma(), mapping == null ? null : Payment.PAYMENT_TYPE.valueOf(mapping)));
				totalPlati += FloatUtils.roundDoubleUp(pl.getSuma(), 2);
			}
		}
		if (FloatUtils.convertToLong(totalPlati, 2) < FloatUtils.convertToLong(total, 2))
		{
			bon.addPayment(new Payment());
		}
		processBon(bon);
	}

	public void printX()
	{
		processBon(new MercuryReport(ReportType.DAILY_X));
	}

	public void printZ()
	{
		processBon(new MercuryReport(ReportType.DAILY_Z));
	}

	/**
	 * The file's non-empty lines are printed as a non-fiscal receipt; the file is then removed.
	 */
	public void printNonFiscalBon(String receipt)
	{
		try
		{
			MercuryNonFiscalReceipt bon = new MercuryNonFiscalReceipt();
			String[] lines = FileUtils.readFileToString(receipt).split("\r?\n");
			for (int i = 0; i < lines.length; i++)
			{
				if (lines[i].trim().length() > 0)
				{
					bon.addSale(lines[i]);
				}
			}
			new File(receipt).delete();
			processBon(bon);
		}
		catch (IOException ex)
		{
			Logger.logException(this, ex);
		}
	}

	public void forceTotal()
	{
	}

	public void deleteNonPrintedBons()
	{
		if (inter != null && driver != null)
		{
			driver.deleteNonPrintedBons(inter);
		}
	}

	public int getNoOfBonsToPrint()
	{
		if (driver != null)
		{
			return driver.getNoOfBonsToPrint();
		}
		return 0;
	}
}
