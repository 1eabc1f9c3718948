/*
 * Drives a fiscal cash register through an MP55Interface worker that startECR creates from the
 * settings read in buildConfiguration: discount mode, total forcing, license codes, port filters,
 * RTS and serial library. Receipts arrive either as item and payment vectors or as XML.
 * buildBonFiscalText turns vectors into newline-separated command lines: item lines start with S,
 * percent lines with C, text lines with P, totals and payments with T, and cash amounts with I.
 * processBonFiscal hands the text to the worker and drops it while no worker exists.
 * finishInitialize passes payment types to the XML handler and then starts the worker.
 * printBonFiscal, introduNumerar and forceTotal send under one shared lock.
 */
package ro.ixsanix.ecr.datecs;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.BonValidatorResponseInterface;
import ro.ixsanix.ecr.EcrFeedbackInterface;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.EcrType;
import ro.ixsanix.ecr.datecs.nativeImpl.MP55Impl;
import ro.ixsanix.ecr.datecs.nativeImpl.MP55Interface;
import ro.ixsanix.ecr.datecs.nativeImpl.PortSettingsPureJava;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class
	Generic
extends AbstractCashRegister
{
	/**
	 * Used only when useDefaultXmlHandler is false; it is created in the constructor and receives
	 * payment types in finishInitialize.
	 */
	private CasaDeMarkatXmlHandler xmlHandler;

	/**
	 * Null until startECR runs, and replaced by a new instance on every restart; most delegating
	 * methods below need it to be non-null.
	 */
	protected MP55Interface casa;
	protected boolean forceTotal;
	protected boolean forceTotalAt2Decimals;
	protected boolean discountGlobal;
	protected boolean errorNotifications;
	protected boolean discountLaProdus;
	/**
	 * Codes in insertion order: every datecs.ecr.code.* property, then ecrLicenceCode when it is a
	 * valid string, then a fixed default, plus any code added through addLicenseCode. The vector
	 * is handed to the worker in startECR.
	 */
	protected Vector ecrLicenseCode = new Vector();

	private String discountText;
	private String adaosText;

	protected int ecrId = 0;

    /**
     * Serializes only the sends from printBonFiscal, introduNumerar and forceTotal; processXml and
     * direct processBonFiscal calls do not take it.
     */
    private Object lock = new Object();

    /**
     * Port name prefixes handed to the worker; the configured value is split on commas, so the
     * default gives three prefixes.
     */
    protected Vector<String> filters = new Vector<String>();

    private boolean useDefaultXmlHandler;
    protected boolean rts = false;

    protected PortSettingsPureJava.SerialLibrary serialLibraryType = PortSettingsPureJava.SerialLibrary.PURE_JAVA;

    @Override
    public void buildConfiguration(Properties properties)
	{
		super.buildConfiguration(properties);

		discountText		= properties.getProperty("discountText", "Discount");
		adaosText			= properties.getProperty("adaosText", "Adaos");
		forceTotal			= Boolean.parseBoolean(properties.getProperty("forceTotal", "false"));
		forceTotalAt2Decimals = Boolean.parseBoolean(properties.getProperty("forceTotalAt2Decimals", "false"));

		String prop;

		// iau toate codurile de licenta din config
		for (Enumeration e = properties.propertyNames(); e.hasMoreElements();)
		{
			prop = (String) e.nextElement();
			if (prop.startsWith("datecs.ecr.code."))
			{
				String value = properties.getProperty(prop);
				ecrLicenseCode.add(value);
			}
		}

		prop = properties.getProperty("ecrLicenceCode");
		if (Validators.correctString(prop)) ecrLicenseCode.add(prop);

		// cod de licenta implicit
		ecrLicenseCode.add("ECR_LICENSE_CODE_PLACEHOLDER");

		discountGlobal = Boolean.parseBoolean(properties.getProperty("discountGlobal", "false"));
		discountLaProdus = Boolean.parseBoolean(properties.getProperty("discountLaProdus", "false"));

		errorNotifications = Boolean.parseBoolean(properties.getProperty("errorNotifications", "true"));

		// Integer.parseInt throws NumberFormatException for a non-numeric ecrId, and that aborts
		// the rest of the configuration.
		ecrId = Integer.parseInt(properties.getProperty("ecrId", "0"));

		filters = UtilsNoarch.splitString(properties.getProperty("ecrPortFilters", "/dev/ttyS.,/dev/ttyUSB.,COM."), ',');

		// discount la produs OVERRIDES global discount !!
		if (discountLaProdus) discountGlobal = false;

		this.useDefaultXmlHandler = Boolean.parseBoolean(properties.getProperty("useDefaultXmlHandler", "true"));

		this.rts = Boolean.parseBoolean(properties.getProperty("rts", "false"));

        // valueOf throws IllegalArgumentException if the name is not a SerialLibrary constant.
        this.serialLibraryType = PortSettingsPureJava.SerialLibrary.valueOf(properties.getProperty("serialLibraryType", "PURE_JAVA"));

		System.out.println("Filters: " + filters + " ecrId : " + ecrId);
	}
	@Override
	public void addLicenseCode(String xml) { ecrLicenseCode.add(xml); }

	@Override
	public boolean ecrConnectedAtStartup() { return false; }

	public Generic()
	{
		xmlHandler = new CasaDeMarkatXmlHandler();
	}

	/**
	 * Passes the text unchanged; without a started worker the receipt is only printed to stdout
	 * and then lost.
	 */
	public void processBonFiscal(String bonFiscal, String idBon, int idComanda)
	{
		System.out.println("Received bonId \"" + idBon + "\" items \"" + bonFiscal + "\"");

		if (casa != null)
		{
			casa.process(bonFiscal, idComanda, idBon);
		}
	}
	/**
	 * The register type, fiscal series, error callback and payment remapping are ignored; no
	 * validation happens in this class.
	 */
	@Override
	public void processBonFiscal(String bonFiscal, String idBon, int idComanda, EcrType ecr, String serieFiscala, BonValidatorResponseInterface errorResponse, Map<Integer, Integer> paymentRemmaping)
	{
		processBonFiscal(bonFiscal, idBon, idComanda);
	}
	@Override
	public synchronized void stopECR()
	{
		Logger.logVerbose(this, "STOPING ECR DRIVER");
		casa.stop();
	}
	@Override
	public synchronized void startECR()
	{
		Logger.logVerbose(this, "STARTING ECR DRIVER");
		Vector listeners = new Vector();
		if (casa != null)
		{
			casa.stop();
			listeners = casa.getListeners();
		}

		this.casa = new MP55Impl(ecrLicenseCode, ecrId, listeners, this.rts, this.serialLibraryType);

		casa.setForceTotal(forceTotal);
		casa.setFilters(this.filters);
		casa.setErrorNotifications(this.errorNotifications);

		this.casa.start();
	}

	@Override
	public void processXml(String xmlString)
	{
		if (this.useDefaultXmlHandler)
		{
			super.processXml(xmlString);
			return;
		}

		// The buffer is reset on every call so the previous receipt's text does not carry over;
		// the group limits are refreshed from the superclass fields each time.
		try {
			xmlHandler.resetBuffer();
			xmlHandler.setMaxGrp(this.ecrMaxGrp);
			xmlHandler.setMinGrp(this.ecrMinGrp);

			Utils.importXml(xmlHandler, xmlString);

			// The buffered command text is uppercased before it is sent.
			String command 	= xmlHandler.getBuffer().toUpperCase();
			String idBon 	= xmlHandler.getIdBon();

			Logger.logDebug(this, "Received from xml bon:" + idBon);
			Logger.logDebugVerbose(this, "Received from xml, content = " + command);

			processBonFiscal(command, idBon, xmlHandler.getIdOrder());
		} catch (Throwable T)
		{
			Logger.logError(this, T);
		}
	}

	/**
	 * Example: an item with original price 2.50, price after discount 2.00, quantity 3 and both
	 * discount flags off gives an S line carrying the uppercased name, 2.00 and 3.000, then
	 * department, group and VAT code, ending in ";0;0;". Its line total is 6.0, already one
	 * decimal, so nothing is flagged.
	 */
	public static String buildBonFiscalText(Vector items, double total, Vector payments, TipPlata tip, Vector notes, String bonId, int idComanda,
											final boolean discountGlobal, boolean discountLaProdus, final boolean forceTotal, final boolean forceTotalAt2Decimals,
											final String discountText, final String adaosText)
	{
		String bonFiscal = "";

		Iterator iterator = items.iterator();

		//generare produse ce se vand la casa
		String mapping;
		boolean cotedSellInOrderEcr = false;
		double totalSumPositive = 0.0;
		double totalSumNegative = 0.0;

		while (iterator.hasNext())
		{
			mapping = "S,1,______,_,__;";

			EcrSale saleProduct = (EcrSale) iterator.next();

			String productNameEcr = saleProduct.getProduct().toUpperCase();
				// Product names are cut to at most 22 characters.
				productNameEcr = UtilsNoarch.getStringMaxSize(22, productNameEcr, null, false);
			mapping += productNameEcr + ";";

			double quantity			= saleProduct.getQuantity();

			// pretul trimis la casa: pretul original cand discountul se da separat, altfel pretul dupa discount
			double discount			= (discountGlobal || discountLaProdus) ? saleProduct.getPpuOriginal() : saleProduct.getPpuDupaDiscount();

			double discountUnitar	= discountLaProdus ? saleProduct.getDiscountUnitar() : 0;
			mapping += Utils.getString2DecimalsNoTrunc(discount) + ";";

			mapping += Utils.getString3DecimalsNoTrunc(quantity) + ";";

			String depNo = getDepartament(saleProduct);

			mapping += depNo + ";";
			mapping += getGrupa(saleProduct) + ";";

			String codTvaProdus = saleProduct.getCodTva();
			// The VAT field stays empty when the sale has no VAT code, so the fields after it keep their place.
			if (Validators.correctString(codTvaProdus)) mapping += codTvaProdus;
			mapping += ";0;0;";

			bonFiscal += mapping + "\n";

			// totalSumPositive adds original price times quantity; totalSumNegative adds the
			// discount amount, which is negative when the price after discount is higher than the
			// original.
			double total2 = discount * saleProduct.getQuantity();
			double insTotal    = saleProduct.getPpuOriginal() * saleProduct.getQuantity();
			totalSumPositive += insTotal;
			double insDiscount = (saleProduct.getPpuOriginal() - saleProduct.getPpuDupaDiscount()) * saleProduct.getQuantity();
			totalSumNegative += insDiscount;

			// totalul liniei are mai mult de o zecimala
			double totalRound1 = FloatUtils.roundDoubleUp(total2, 1);
			if (total2 != totalRound1)
			{
				Logger.logWarning(Generic.class.getName(), "2 Zecimale !! " + mapping);
				cotedSellInOrderEcr = true;
			}

			// Example: original 10, after discount 8, quantity 2 gives insTotal 20 and insDiscount
			// 4, so the C line carries sign char 49 ('1') and 20.00, followed by a P line with
			// discountText.
			if (discountUnitar != 0)
			{
				int semnDiscount = 49; // discount pozitiv
				String message = discountText;
				if (insDiscount < 0)
				{
					semnDiscount = 48; // discount negativ
					message = adaosText;
				}

				double procentDiscount = (Math.abs(insDiscount) * 100.0) / insTotal;
				// Only an exact 100 percent, such as an item given away, is lowered to 99.99.
				if (procentDiscount == 100.0)
				{
					procentDiscount = 99.99;
				}

			    bonFiscal += "C,1,______,_,__;" + ((char) semnDiscount) + ";"
			    		+ Utils.getString2DecimalsNoTrunc(procentDiscount) + ";;;;\n";
			    bonFiscal += "P,1,______,_,__;" + message + ";;;;;\n";
			}
		}

		// notitele se tiparesc ca linii de text
		if (notes.size() > 0) bonFiscal += "P,1,______,_,__;";

		int MAX_PRODUCT_NAME = 16;

		for (int i=0; i<notes.size(); i++)
		{
			String product = (String) notes.elementAt(i);
			if (Validators.correctString(product) == false) product = " ";

			product = product.toUpperCase();

			List productNameLines = Utils.splitEqually(product, MAX_PRODUCT_NAME);

			for (Iterator ei = productNameLines.iterator(); ei.hasNext();)
			{
				String productName = (String) ei.next();
				bonFiscal += productName + ";";
			}
		}

		if (notes.size() > 0) bonFiscal += ";;;\n";


		// global discount / increase
		if (discountGlobal && totalSumNegative != 0)
		{
			bonFiscal += "T,1,______,_,__;4;;;;;\n";

			int semnDiscount = 49; // discount pozitiv
			String message = discountText;

			if (totalSumNegative < 0)
			{
				semnDiscount = 48; // discount negativ
				totalSumNegative = -totalSumNegative;
				message = adaosText;
			}

			double percentDiscount = (totalSumNegative * 100.0) / totalSumPositive;
			if (percentDiscount == 100.0)
			{
				percentDiscount = 99.99;
			}
		    bonFiscal += "C,1,______,_,__;" + ((char) semnDiscount) + ";"
		    		+ Utils.getString2DecimalsNoTrunc(percentDiscount) + ";;;;\n";
		    bonFiscal += "P,1,______,_,__;" + message + ";;;;;\n";

		}

		// With no payments, a single bare T line closes the receipt.
		if (payments == null || payments.size() == 0)
		{
			bonFiscal += "T,1,______,_,__;\n";
		} else
		if (payments != null)
		{
			double sumTotal = 0;
			for (Iterator iterator2 = payments.iterator(); iterator2.hasNext();)
			{
				EcrPlata plata = (EcrPlata) iterator2.next();
				// instrument plata
				if (plata.isDefault() == false)
				{
					double sumaCurenta = plata.getSuma();
					bonFiscal += "T,1,______,_,__;" + plata.getEcrMapping() + ";"
							+ Utils.getString2DecimalsNoTrunc(sumaCurenta) + ";;;;\n";
					sumTotal += sumaCurenta;
				} else
				{
					if (sumTotal < total)
					{
						bonFiscal += "T,1,______,_,__;" + plata.getEcrMapping() + ";;;;;\n";

						sumTotal = total;
					}
				}
			}

			// inchid bonul cu total daca e fortat sau daca platile nu acopera totalul
			if ((forceTotal || sumTotal < total) || (cotedSellInOrderEcr && forceTotalAt2Decimals))
			{
			    bonFiscal += "T,1,______,_,__;\n";
			}
		}

		return bonFiscal;

	}

	@Override
	public void printBonFiscal(Vector items, double total, Vector payments, TipPlata tip, Vector notes, String bonId, int idComanda)
	{
	    // The text is built outside the lock; only the hand-off to the worker is serialized.
	    String bonFiscal =
	        buildBonFiscalText(items, total, payments, tip, notes, bonId, idComanda,
					discountGlobal, discountLaProdus, forceTotal, forceTotalAt2Decimals, discountText, adaosText);

	    synchronized (lock)
	    {
	    	processBonFiscal(bonFiscal, bonId, idComanda);
		}

		Logger.logDebugVerbose(this, "Content bon fiscal : " + bonFiscal);
	}

	@Override
	public void printX() { }
	@Override
	public void printZ() { }

	@Override
	public void introduNumerar(double suma)
	{
		String panel = null;

		if (suma > 0)
		{
			panel = "0";
		} else if (suma < 0)
		{
			panel = "1";
		} else
		{
			return;
		}

		suma = Math.abs(suma);
		String sumaS = Utils.getString2DecimalsNoTrunc(suma);
		String bonFiscal = "I,1,______,_,__;" + panel + ";" + sumaS + ";;;;\n";
		synchronized (lock)
		{
			processBonFiscal(bonFiscal, Utils.getLocalComputerName() + "_L_numerar", -1);
		}

		Logger.logDebugVerbose(this, "Content bon fiscal : " + bonFiscal);
	}

	@Override
	public boolean numerarInputReady()
	{
		return true;
	}

	@Override
	public void finishInitialize()
	{
		super.finishInitialize();

		xmlHandler.setPaymentTypes(paymentTypes);
		this.startECR();
	}

	/**
	 * Only logs; neither argument is used.
	 */
	public void modifyECRparametres(String verb, int value) {
		Logger.logVerbose(this, "modifyECRparametres() method does NOT modify ANYTHING, deprecated");
	}

	/**
	 * Sends a bare T line under the lock, with -1 as the order id.
	 */
	@Override
	public void forceTotal()
	{
	    String bonFiscal = "T,1,______,_,__;\n";

	    synchronized (lock)
	    {
        	processBonFiscal(bonFiscal, Utils.getLocalComputerName() + "_L_total", -1);
		}

		Logger.logDebugVerbose(this, "Content bon fiscal : " + bonFiscal);
	}

	/**
	 * Reports 0 while no worker has been started.
	 */
	@Override
	public int getNoOfBonsToPrint()
	{
		if (casa != null)
		{
			return casa.getNoOfBonsToPrint();
		}

		return 0;
	}

	@Override
	public void deleteNonPrintedBons()
	{
		if (inter != null)
		{
			casa.deleteNonPrintedBons(inter);
			casa.setAnulareBon(true);
			stopECR();
			try {
				Thread.sleep(2*1000);
			} catch (InterruptedException e) {
				Logger.logException(this, e);
			}
			startECR();
		}
	}
	@Override
	public void deleteBonByIdentifier(String bonIdentifier)
	{
		casa.deleteByIdentifier(bonIdentifier);
	}
	@Override
	public void clearFeedbackFile() {
		casa.clearFeedbackFile();
	}
	@Override
	public String getFeedbackByIdentifier(String bonIdentifier)
	{
		return casa.getFeedback(bonIdentifier);
	}

	@Override
	public void addListener(EcrFeedbackInterface listener) {
		this.casa.addListener(listener);
	}

}
