/*
 * Drives a Datecs fiscal register through a driver object that talks over serial or TCP, and turns
 * sales into driver commands, either from in-memory sale and payment lists or from a line-based
 * text format. buildConfiguration reads the port, speed, discount mode and license codes and
 * installs the user notifier. startECR, called from finishInitialize, then creates the driver, and
 * most other methods expect it to exist. Fiscal receipts are queued with addBon. Reports, cash
 * movements and duplicates are prepared as separate Bon objects and printed with
 * printAuxiliaryBon. Text receipts can first be checked by a BonValidator, and notices of finished
 * receipts go out to the registered listeners.
 */
package ro.ixsanix.ecr.datecsgen3;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.BonValidatorResponseInterface;
import ro.ixsanix.ecr.EcrFeedbackInterface;
import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.EcrSerialNumberReadInterface;
import ro.ixsanix.ecr.EcrType;
import ro.ixsanix.ecr.NonFiscalReceiptPrintingThread;
import ro.ixsanix.ecr.datecs.nativeImpl.BonValidator;
import ro.ixsanix.ecr.datecs.nativeImpl.MP55Impl;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.drivers.datecs.gen3.noarch.Bon;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.PrintFreeFiscalText;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Sale;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Subtotal;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Total;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister
{
	/**
	 * Created by startECR as either this class or its TCP subclass, and null until then.
	 */
	private Dp25SerialImpl serialDriver;
	/**
	 * Either discount flag makes printBonFiscal send the original unit price instead of the
	 * discounted one. buildConfiguration clears discountGlobal when discountLaProdus is set, so
	 * only one is active.
	 */
	protected boolean discountGlobal;
	protected boolean errorNotifications;
	protected boolean discountLaProdus;
	/**
	 * Holds every property value whose name starts with datecs.ecr.code., the ecrLicenceCode
	 * value, the fixed code added in buildConfiguration and any code from addLicenseCode.
	 */
	private Vector<String> licenseCodes = new Vector<String>();
	private int ecrId = 0;
	private Vector<String> portFilters = new Vector<String>();
	/**
	 * A value starting with tcp makes startECR build the TCP driver; any other value is used as a
	 * serial port name.
	 */
	private String ecrPort = "";
	private int baudRate = 38400;
	/**
	 * Kept here so that a driver created later by startECR receives the same notifier.
	 */
	private UserNotifiyInterface userNotifier;

	protected Vector<EcrFeedbackInterface> feedbackListeners    = new Vector<EcrFeedbackInterface>();

	@Override
	public void buildConfiguration(Properties ecrConfiguration)
	{
		super.buildConfiguration(ecrConfiguration);

		ecrPort = ecrConfiguration.getProperty("ecrPort");

		// Every property name is scanned, so any number of numbered license code entries can be
		// given.
		Enumeration propertieNames = ecrConfiguration.propertyNames();

		while (propertieNames.hasMoreElements())
		{
			String property = (String)propertieNames.nextElement();

			if (property.startsWith("datecs.ecr.code."))
			{
				String licenseCode = ecrConfiguration.getProperty(property);
				licenseCodes.add(licenseCode);
			}
		}

		String licenceCode = ecrConfiguration.getProperty("ecrLicenceCode");

		if (Validators.correctString(licenceCode))
			licenseCodes.add(licenceCode);
		
		licenseCodes.add("YOUR_LICENSE_CODE");

		// Missing keys fall back to the defaults shown; a non-numeric ecrId or ecrSpeed makes
		// parseInt throw.
		discountGlobal = Boolean.parseBoolean(ecrConfiguration.getProperty("discountGlobal", "false"));
		discountLaProdus = Boolean.parseBoolean(ecrConfiguration.getProperty("discountLaProdus", "false"));
		errorNotifications = Boolean.parseBoolean(ecrConfiguration.getProperty("errorNotifications", "true"));
		ecrId = Integer.parseInt(ecrConfiguration.getProperty("ecrId", "0"));
		baudRate = Integer.parseInt(ecrConfiguration.getProperty("ecrSpeed", "38400"));

		// With the default value the prefix /dev/ is removed, leaving ttyS., ttyUSB. and COM. as
		// three filter entries.
		String ecrFilters = ecrConfiguration.getProperty("ecrPortFilters", "/dev/ttyS.,/dev/ttyUSB.,COM.");

		ecrFilters = ecrFilters.replace("/dev/", "");
		portFilters = UtilsNoarch.splitString(ecrFilters, ',');

		if (discountLaProdus)
			discountGlobal = false;

		System.out.println("Filters: " + portFilters + " ecrId : " + ecrId);

		this.ecrType = EcrType.Datecs_DP25;

		// With errorNotifications off, no dialog is shown and every confirmation question is
		// answered true, so the driver goes on without asking.
		this.setUserNotifiyInterface(new UserNotifiyInterface()
		{
			@Override
			public final void showTextToUserAndWait(String text)
			{
				if (errorNotifications)
					DialogUtils.errorDialog(GuiUtils.currentFrame, text, LangRoAll.atentie);
			}

			@Override
			public final boolean askTextToUserAndWait(String text)
			{
				if (errorNotifications)
					return DialogUtils.confirmDialog(GuiUtils.currentFrame, text, LangRoAll.confirmare);
				else
					return true;
			}

			@Override
			public final void bonFinished(int bonUniqueNumber, int noOfProducts, int internalNr, String bonIdentifier, int errorId, boolean success)
			{
				// The arguments are reordered for the listeners, with internalNr first. Each
				// listener gets the same normal-sale message code, and the real outcome is carried
				// by errorId and success.
				for (EcrFeedbackInterface feedback : feedbackListeners)
					feedback.bonFinished(internalNr, bonUniqueNumber, noOfProducts, errorId, MP55Impl.CASA_EXPLAIN_MESSAGES.BON_SELLED_NORMALLY, bonIdentifier, success);
			}
		});
	}

	public void setUserNotifiyInterface(UserNotifiyInterface userNotifier)
	{
		this.userNotifier = userNotifier;

		// If no driver exists yet, the stored notifier is passed to the driver's constructor in
		// startECR.
		if (serialDriver != null)
		{
			serialDriver.setUserNotifiyInterface(userNotifier);
		}
	}

	@Override
	public void setEcrSerialNumberReadInterface(EcrSerialNumberReadInterface ecrSerialNumberRead)
	{
		Logger.logVerbose(this, "Set EcrSerialNumberReadInterface to " + ecrSerialNumberRead);
		serialDriver.setSerialNumberInterface(ecrSerialNumberRead);
	}

	@Override
	public boolean ecrConnectedAtStartup()
	{
		return false;
	}

	@Override
	synchronized public void stopECR()
	{
		Logger.logVerbose(this, "STOPING ECR DRIVER");

		serialDriver.stopRunning();
	}

	@Override
	synchronized public void startECR()
	{
		Logger.logVerbose(this, "STARTING ECR DRIVER");

		// The running driver is stopped before a new one is built for the same port.
		if (serialDriver != null)
			serialDriver.stopRunning();

		if (ecrPort.startsWith("tcp"))
			serialDriver = new Dp25TcpImpl(ecrPort, userNotifier, ecrId);
		else
			serialDriver = new Dp25SerialImpl(ecrPort, baudRate, userNotifier, ecrId);
	}
	
	@Override
	public void useEcrSerialNumberOldSchool()
	{
		// When the driver reports the fiscal series, the series and the license list as it stands
		// at that moment are passed to the license verifier.
		serialDriver.setSerialNumberInterface(new EcrSerialNumberReadInterface()	
		{			
			@Override
			public final void licenseBySerieFiscala(String serieFiscala)
			{
				EcrLicenseVerifier.getInstance().setSerieFiscalaCasaAndLicenseOldSchool(serieFiscala, licenseCodes);
			}
		});
	}

	@Override
	public void printBonFiscal(Vector listaVanzari, double totalValoare, Vector listaPlati, TipPlata tipPlataDef, Vector freeText, String plateIdentifier, int bonULogic)
	{
		// Commands are grouped and then joined in a fixed order: sales first, then payments, then
		// free text, then a possible closing total.
		Vector<Command> itemsBon = new Vector<Command>();
		Vector<Command> itemsPlati = new Vector<Command>();
		Vector<Command> itemsTextLiber = new Vector<Command>();

		double totalTmp = 0;

		for (EcrSale vanzare : (Vector<EcrSale>) listaVanzari)
		{
			String denumire = UtilsNoarch.getStringMaxSize(30, vanzare.getProduct().toUpperCase() , null, false);
			double cantitate = vanzare.getQuantity();
			double pret;

			// Example with discountLaProdus, quantity 2, original price 10.00 and a unit discount
			// of 1.50: the price is 10.00 and discountPePret is -3.00.
			if (discountGlobal || discountLaProdus)
			{
				pret = vanzare.getPpuOriginal();
			}
			else
			{
				pret = vanzare.getPpuDupaDiscount();
			}

			double discountUnitar = discountLaProdus?vanzare.getDiscountUnitar():0;

			// Only the first character of the VAT code, in upper case, is sent.
			Character codTva = vanzare.getCodTva().toUpperCase().charAt(0);

			double discountPePret = -discountUnitar * cantitate;

			discountPePret = FloatUtils.roundDoubleUp(discountPePret, 2);

			// A negative quantity is sent as a negative price with a positive quantity and no
			// discount. For example, quantity -1 at 5.00 becomes price -5.00 and quantity 1.
			if (cantitate>=0)
			{
				itemsBon.add(new Sale(denumire, null, codTva, pret, cantitate, discountPePret));
			}
			else
			{
				itemsBon.add(new Sale(denumire, null, codTva, -pret, -cantitate, 0.0));
			}

			// Continuing the example, 20.00 - 3.00 adds 17.00 to the expected total.
			totalTmp = totalTmp + FloatUtils.roundDoubleUp(pret * cantitate, 2) + discountPePret;
		}

		// A blank line is printed before and after the free-text block, but only when there is
		// some text.
		if (freeText.size()>0)
			itemsTextLiber.add(new PrintFreeFiscalText(" "));

		for (int i=0;i<freeText.size();i++)
		{
			String textLiber  = (String) freeText.elementAt(i);

			if (!Validators.correctString(textLiber))
				textLiber = " ";

			textLiber=textLiber.toUpperCase();

			// Each upper-cased text is split by splitEqually with size 22, and every piece is
			// printed as its own line.
			List<String> linii = Utils.splitEqually(textLiber, 22);

			for (String linieDeScris : linii)
			{
				itemsTextLiber.add(new PrintFreeFiscalText(linieDeScris));
			}
		}

		if (freeText.size()>0)
			itemsTextLiber.add(new PrintFreeFiscalText(" "));

		double totalPlatit = 0;

		if (listaPlati != null && listaPlati.size() != 0)
		{
			for (EcrPlata plata : (Vector<EcrPlata>) listaPlati)
			{
				// Default payments are skipped here; the amount they leave unpaid is closed by the
				// forced total further down.
				if (plata.isDefault())
					continue;

				double platit = plata.getSuma();
				
				// The first character of the payment's ECR mapping, in upper case, is the register
				// payment code.
				itemsPlati.add(new Total(plata.getTipPlata(), null, plata.getEcrMapping().toUpperCase().charAt(0), platit));

				totalPlatit = totalPlatit + platit;
			}
		}

		Vector<Command> itemi = new Vector<Command>();

		itemi.addAll(itemsBon);
		itemi.addAll(itemsPlati);
		itemi.addAll(itemsTextLiber);

		// Example: with an expected total of 17.00 and a card payment of 10.00, 7.00 is still due,
		// so a Total with code P and no amount is added after the free text.
		if (Utils.isValueGreaterThanZero(totalTmp - totalPlatit))
		{
			Logger.logWarning(this, "FORCING TOTAL : TotalValoare = " + totalTmp + " totalPlatit = " + totalPlatit);
			itemi.add(new Total(null, null, 'P', null));
		}

		// The whole command list is queued as one receipt under plateIdentifier.
		serialDriver.addBon(itemi, plateIdentifier);
	}

	@Override
	public void printX()
	{
		// Reports are not queued with addBon. They are prepared by the driver and printed at once
		// as auxiliary receipts.
		Bon bon = serialDriver.prepareRaportX();
		serialDriver.printAuxiliaryBon(bon);
	}

	@Override
	public void printZ()
	{
		Bon bon = serialDriver.prepareRaportZ();
		serialDriver.printAuxiliaryBon(bon);
	}

	@Override
	public void introduNumerar(double suma)
	{
		// The amount is passed unchanged; buildCommands negates it for cash-movement lines with
		// code 1.
		Bon bon = serialDriver.prepareDebitingCrediting(suma);
		serialDriver.printAuxiliaryBon(bon);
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

		// The driver is created only after the base class has finished its own initialisation.
		startECR();
	}

	@Override
	public void forceTotal()
	{
	}

	@Override
	public int getNoOfBonsToPrint()
	{
		// Taken directly from the driver.
		return serialDriver.getUnprintedBons();
	}

	@Override
	public void deleteNonPrintedBons()
	{
		// Nothing happens when inter is null. Otherwise the driver is stopped, and after a
		// two-second pause startECR builds a new driver object. If the pause is interrupted, this
		// is only logged and the restart still runs.
		if (inter != null)
		{
			stopECR();

			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
				Logger.logException(this, e);
			}

			startECR();
		}
	}

	@Override
	public void deleteBonByIdentifier(String bonIdentifier)
	{

	}

	@Override
	public void clearFeedbackFile()
	{
		serialDriver.clearFeedbackFile();
	}

	@Override
	public String getFeedbackByIdentifier(String identifier)
	{
		return serialDriver.getFeedback(identifier);
	}

	private void buildCommands(String items, Vector<Command> buildedItems, Vector<Bon> bonuriAuxiliare, Map<Integer, Integer> mapping, boolean reducereNewStyle)
	{
		// All three kinds of line ending become a newline. Text that already contains &&& is
		// turned into a line break too.
		items = items.replaceAll("\\r\\n|\\r|\\n", "&&&");

		items = items.replaceAll("&&&", "\n");

		Vector<String> itemsStr =  UtilsNoarch.splitString(items, '\n');

		Iterator it = itemsStr.iterator();

		// Set to 1 by an S line and back to 0 by the other line types except A, so a P line can
		// tell whether it follows a sale.
		int infoTextDupaAfiseaza = 0;

		Sale ultimulBifat = null;
		boolean discountDupaPret = false;
		boolean totalAdaugat = false;

		double total = 0;
		double totalPlatit = 0;
		double pretUltimulItem = 0;

		while (it.hasNext())
		{
			String item = (String) it.next();
			String subItem = null;

			// With no semicolon the index is -1, so the value starts at 0 and the whole line is
			// taken.
			int semiColonIndex = item.indexOf(";");
			int beginValueAtIndex = semiColonIndex+1;
		
			if (item.startsWith("P"))
			{
				subItem = item.substring(beginValueAtIndex);
				Vector<String> itemList = UtilsNoarch.splitString(subItem, ';');

				Iterator it1 = itemList.iterator();

				while (it1.hasNext())
				{
					String infoText = (String) it1.next();

					if (infoText == null || infoText.length() <= 0)
						continue;

					boolean okAddText = false;

					// A text is printed when printCodFiscalEnabled is licensed. The word check
					// below can only clear the flag: a word with more than five digits or dots,
					// after other characters are removed, blocks the text.
					if (EcrLicenseVerifier.getInstance().isFunctionLicensed(EcrLicenseVerifier.FUNCTION.printCodFiscalEnabled))
					{
						okAddText = true;
					}
					else
					if (infoTextDupaAfiseaza!=0)
					{
						Vector<String> stringParts = UtilsNoarch.splitString(infoText, ' ');

						Iterator it2 = stringParts.iterator();
						while (it2.hasNext())
						{
							String wrd = (String) it2.next();
							String s = wrd.replaceAll("[^\\d.]", "");
							if (s.length() > 5)
							{
								okAddText = false;
								break;
							}
						}
					}

					if (okAddText)
						buildedItems.add(new PrintFreeFiscalText(infoText));
				}

				infoTextDupaAfiseaza = 0;
			}
			else
			if (item.startsWith("S"))
			{
				// Fields are used by position: 0 is id, 1 is price, 2 is quantity and 5 is the VAT
				// number. Fewer than six fields makes get throw.
				infoTextDupaAfiseaza = 1;
				subItem = item.substring(beginValueAtIndex);
				Vector<String> itemList = UtilsNoarch.splitString(subItem, ';');

				String pretStr =  itemList.get(1);

				// When priceForcedDigits is positive, the price text goes through
				// getDoubleWithDecimalPoint with that count before it is parsed.
				if (priceForcedDigits > 0)
					pretStr = UtilsNoarch.getDoubleWithDecimalPoint(pretStr, priceForcedDigits);

				Double pret = Utils.parseDouble(pretStr);

				Double pretCalculat = FloatUtils.roundDouble(pret, 2);
				Double cantitate = Utils.parseDouble(itemList.get(2));

				Double cantitateCalculat = FloatUtils.roundDouble(cantitate, 3);

				Integer codTVA = Integer.parseInt(itemList.get(5));

				String idItem = itemList.get(0);
				String barcode = null;
				String deptCode = null;

				Vector<String> parts = UtilsNoarch.splitString(idItem, '|');

				// The id is split on the pipe character: the first part is the barcode and the
				// optional second part is the department code.
				if (parts.size() > 0)
				{
					barcode = parts.get(0);

					if (parts.size() > 1)
						deptCode = parts.get(1);
				}
				
				// VAT number n becomes the letter n-1 places after A, so 1 gives A and 2 gives B.
				ultimulBifat = new Sale(barcode, deptCode, (char)('A' + (codTVA - 1)), pretCalculat, cantitateCalculat, null, null);
				buildedItems.add(ultimulBifat);
				
				// Example: price 3.50 and quantity 2 give 7.00, which is remembered for a
				// following C line and added to the total.
				double pretItem = pretCalculat * cantitateCalculat;

				pretItem = FloatUtils.roundDoubleUp(pretItem, 2);

				pretUltimulItem = pretItem;
				
				total = total + pretItem;
				
				total = FloatUtils.roundDoubleUp(total, 2);
			}
			else
			if (item.startsWith("C"))
			{
				infoTextDupaAfiseaza = 0;
				subItem = item.substring(beginValueAtIndex);
				Vector<String> itemList = UtilsNoarch.splitString(subItem, ';');
				Double procent = Utils.parseDouble(itemList.get(1));
				
				procent = FloatUtils.roundDouble(procent, 2);

				// Sign 1 makes the percent negative, a reduction; signs 0 and 2 keep it positive,
				// a markup.
				String semn = itemList.get(0);
				
				if (semn.equals("1")) // reducere
					procent = -procent;

				// Before a type 4 total the percent is attached to the last sale. After one, it
				// becomes a subtotal command. With no earlier sale the command is skipped, but the
				// total still moves.
				if (!discountDupaPret)
				{
					if (ultimulBifat!=null)
						ultimulBifat.setReducerePercent(procent);
				}
				else
				{
					buildedItems.add(new Subtotal(true, true, procent, 0));
				}

				// discount on the last item, or on the whole total once a credit total was given
				double totalNecesar = (discountDupaPret ? total : pretUltimulItem);

				Double procentCalcululTotalului = -procent;
				
				int type = Integer.parseInt(semn);

				double totalDincalculat = totalNecesar;
				
				// Example for type 1 with base 10.00 and a 10% reduction (procent becomes -10,
				// procentCalcululTotalului 10). The old style gives 10 * 90 / 100 = 9.00. The new
				// style rounds the 1.00 reduction first and then adds it, so results can differ by
				// a cent. A sign other than 0, 1 or 2 leaves the running total unchanged.
				switch (type)
				{
					case 1:
					{
						if (reducereNewStyle)
							totalDincalculat = FloatUtils.roundDoubleUp(totalNecesar + FloatUtils.roundDoubleUp(totalNecesar * (-procentCalcululTotalului) / 100, 2), 2);
						else
							totalDincalculat = FloatUtils.roundDoubleUp(totalNecesar * (100 - procentCalcululTotalului) / 100, 2);
					}
					break;
					case 0:
					case 2:
					{
						totalDincalculat = FloatUtils.roundDoubleUp(totalNecesar * (100 - procentCalcululTotalului) / 100, 2);
					}
					break;
				}

				// Only the difference between the new and the old base is applied. For example, a
				// 10% markup on 10.00 gives 11.00 and adds 1.00 to the total.
				if (totalDincalculat > totalNecesar)
					total = total + (totalDincalculat - totalNecesar);
				else
					total = total - (totalNecesar - totalDincalculat);

				total = FloatUtils.roundDoubleUp(total, 2);
			}
			else
			if (item.startsWith("T"))
			{
				infoTextDupaAfiseaza = 0;

				// A pending fiscal code from EcrLogic is printed before the first total only, then
				// cleared so that it appears once.
				if (!totalAdaugat)
				{
					String nextBonCUI = EcrLogic.getInstance().getNextBonCUI();
					
					if (Validators.correctString(nextBonCUI))
					{
						buildedItems.add(new PrintFreeFiscalText(nextBonCUI));
						EcrLogic.getInstance().setNextBonCUI(null);
					}
				}

				subItem = item.substring(beginValueAtIndex);

				Vector<String> itemList = UtilsNoarch.splitStringKeepStructure(subItem, ';', '_');

				if (itemList.size() > 0)
				{
					Integer tipTotal;
					
					// A payment code that is not a number is treated as 0, which falls to the
					// default code P.
					try
					{
						tipTotal = Integer.parseInt(itemList.get(0));
					}
					catch(NumberFormatException e)
					{
						tipTotal = 0;
						e.printStackTrace();
					}
					
					// The mapping, when given, turns incoming payment codes into the codes handled
					// by the switch.
					if (mapping!=null && mapping.get(tipTotal)!=null)
					{
						tipTotal = mapping.get(tipTotal);
					}
					
					char tipTotal2 = 'P';
					
					boolean doLast = false;
					
					switch (tipTotal)
					{
						case 2:
						{
							tipTotal2 = 'C';
						}
						break;
						case 3:
						{
							tipTotal2 = 'D';
						}
						break;
						case 5:
						{
							tipTotal2 = 'I';
						}
						break;
						case 6:
						{
							tipTotal2 = 'J';
						}
						break;
						case 1:
						{
							tipTotal2 = 'N';
						}
						break;
						case 4:
						{
							// Code 4 adds no total. It switches later C lines to subtotal mode,
							// where they work on the whole running total.
							discountDupaPret = true;
							doLast = true;
						}
						break;
						case 8:
						{
							// Code 8 adds a duplicate and returns at once, so every line after it
							// is ignored.
							bonuriAuxiliare.add(serialDriver.prepareDuplicat());
							return;
						}
					}
					
					if (!doLast)
					{
						Double valPlatit = null;
						
						if (itemList.size() > 1)
						{
							String valPlatitStr =  itemList.get(1);
	
							// An amount is used only if it has no underscore and parses as a
							// number. It is rounded up to two decimals, after paymentForcedDigits
							// handling when that is positive.
							if (!valPlatitStr.contains("_"))
							{
								if (Validators.correctDouble(valPlatitStr))
								{
									if (paymentForcedDigits > 0)
										valPlatitStr = UtilsNoarch.getDoubleWithDecimalPoint(valPlatitStr, paymentForcedDigits);
	
									Double valPlatitDinSir = Utils.parseDouble(valPlatitStr);
	
									valPlatitDinSir = FloatUtils.roundDoubleUp(valPlatitDinSir, 2);
									valPlatit = valPlatitDinSir;
								}
							}
						}
	
						// With no usable amount, the total pays exactly what remains. Example:
						// with 17.00 due, T 2;10 pays 10.00 with code C, and a later T 0 pays 7.00
						// with code P.
						if (valPlatit==null)
							valPlatit = total - totalPlatit;

						buildedItems.add(new Total(null, null, tipTotal2, valPlatit));
						totalPlatit = totalPlatit + (valPlatit!=null?valPlatit:0);
					}
				}
				else
				{
					// A T line with no fields adds a closing total with no amount, but only while
					// something is still due or before any total has been added.
					if (total>totalPlatit || !totalAdaugat)
					{
						buildedItems.add(new Total(null, null, 'P', null));
						totalPlatit = total;
					}
				}

				totalAdaugat = true;
			}
			else
			if (item.startsWith("I"))
			{
				infoTextDupaAfiseaza = 0;
				subItem = item.substring(beginValueAtIndex);

				Vector<String> itemList = UtilsNoarch.splitStringKeepStructure(subItem, ';', '_');

				if (itemList.size() >= 2)
				{
					String codInfo = itemList.get(0);
					String valInfoStr = itemList.get(1);

					// Needs an integer code and a numeric value, otherwise the line is ignored.
					// Code 1 turns the amount negative.
					if (Validators.correctInteger(codInfo)
							&& Validators.correctDouble(valInfoStr))
					{
						if (incarcaForcedDigits > 0)
							valInfoStr = UtilsNoarch.getDoubleWithDecimalPoint(valInfoStr, incarcaForcedDigits);	

						Double valInfo = Utils.parseDouble(valInfoStr);

						Integer infoType1 = Integer.parseInt(codInfo);

						if (infoType1==1)
							valInfo = -valInfo;
						
						Bon bon = serialDriver.prepareDebitingCrediting(valInfo);
						bonuriAuxiliare.add(bon);
					}
				}
			}
			else
			if (item.startsWith("X"))
			{
				infoTextDupaAfiseaza = 0;
				bonuriAuxiliare.add(serialDriver.prepareRaportX());
			}
			else
			if (item.startsWith("Z"))
			{
				// A Z line that contains the digit 0 anywhere prints an X report instead.
				if (item.contains("0"))
				{
					infoTextDupaAfiseaza = 0;
					bonuriAuxiliare.add(serialDriver.prepareRaportX());
				}
				else
				{
					infoTextDupaAfiseaza = 0;
					bonuriAuxiliare.add(serialDriver.prepareRaportZ());
				}
			}
			else
			if (item.startsWith("A"))
			{
				// An A line that contains both letters gives a Z report, and one with neither
				// letter does nothing.
				if (item.contains("Z"))
				{
					infoTextDupaAfiseaza = 0;
					bonuriAuxiliare.add(serialDriver.prepareRaportZ());
				}
				else
				if (item.contains("X"))
				{
					infoTextDupaAfiseaza = 0;
					bonuriAuxiliare.add(serialDriver.prepareRaportX());
				}
			}
			else
			if (item.startsWith("D"))
			{
				infoTextDupaAfiseaza = 0;
				bonuriAuxiliare.add(serialDriver.prepareDuplicat());
			}
		}
	}

	@Override
	public void processBonFiscal(String items, String bonId, int bonULogic, EcrType ecrType, String serieFiscala, BonValidatorResponseInterface ecrBonValidator, Map<Integer, Integer> mapping)
	{
		// When the daily receipt limit is reached, the receipt is dropped without any notice.
		if (!EcrLogic.getInstance().checkBonLimitForTodayAndIncreaseUsage())
			return;
		
		System.out.println("Received bonId \"" + bonId + "\" items \"" + items + "\" ecrType : " + ecrType + " serieFiscala : " + serieFiscala);

		boolean reducereNewStyle = EcrLogic.getInstance().isReducereNewStyle();
		
		boolean hasErrors = false;

		// Validation runs only when the type, the fiscal series and the validator are all given.
		if (ecrType != null && serieFiscala != null && ecrBonValidator != null)
		{
			BonValidator validatorLocal = new BonValidator(); 

			boolean correctarePreturi = EcrLicenseVerifier.getInstance().isFunctionLicensed(EcrLicenseVerifier.FUNCTION.correctBonEnabled);

			Vector codBare = new Vector();
			// The validator gets the same forced-digit settings, mapping and reduction style as
			// buildCommands, so both read the text the same way.
			Map mapErrors = validatorLocal.checkForErrors(items, ecrType, null, correctarePreturi, 2, 3, codBare, priceForcedDigits, paymentForcedDigits, incarcaForcedDigits, nrLogic, mapping, reducereNewStyle);

			System.out.println(mapErrors);
			
			ecrBonValidator.processErrors(mapErrors, items, serieFiscala, bonId, codBare);

			Set<Integer> keySet = mapErrors.keySet();
			loop:
			for (Integer tipEroare : keySet)
			{
				// The outer loop stops at the next error group after any entry with an ERROR key
				// is found.
				if (hasErrors)
					break loop;

				Vector<Map<BonValidator.ERROR_FUNCTION, String>> errorList = (Vector<Map<BonValidator.ERROR_FUNCTION, String>>) mapErrors.get(tipEroare);

				Iterator itMap = errorList.iterator();
				while (itMap.hasNext())
				{
					Map<BonValidator.ERROR_FUNCTION, String> mapForError = (Map<BonValidator.ERROR_FUNCTION, String>) itMap.next();

					Set<BonValidator.ERROR_FUNCTION> keys = mapForError.keySet();

					for (BonValidator.ERROR_FUNCTION func : keys)
					{
						switch (func)
						{
						case ERROR:
						{
							hasErrors = true;
						}
						break;
						}
					}
				}
			}
			
			// The codBare vector, passed to checkForErrors and processErrors, is searched for
			// ERROR keys in the same way.
			Iterator itMap = codBare.iterator();
			while (itMap.hasNext())
			{
				Map<BonValidator.ERROR_FUNCTION, String> mapForError = (Map<BonValidator.ERROR_FUNCTION, String>) itMap.next();

				Set<BonValidator.ERROR_FUNCTION> keys = mapForError.keySet();

				for (BonValidator.ERROR_FUNCTION func : keys)
				{
					switch (func)
					{
					case ERROR:
					{
						hasErrors = true;
					}
					break;
					}
				}
			}
		}

		// Errors stop printing only when receipt prevalidation is enabled.
		if (!hasErrors || !isPrevalidareBonuriEnabled())
		{
			if (serialDriver!=null)
			{
				Vector<Command> itemsToPrint = new Vector<Command>();
				Vector<Bon> bonuriAuxiliare = new Vector<Bon>(); 
				buildCommands(items, itemsToPrint, bonuriAuxiliare, mapping, reducereNewStyle);

				// A text holding only reports or cash movements queues no fiscal receipt. Its
				// auxiliary receipts are printed afterwards, in the order of their lines.
				if (itemsToPrint.size() > 0)
				{
					serialDriver.addBon(itemsToPrint, bonId);
				}
				
				for (Bon bon : bonuriAuxiliare)
				{
					serialDriver.printAuxiliaryBon(bon);
				}
				
			}			
		}
	}

	@Override
	public void addLicenseCode(String licenseCode)
	{
		// The old-school callback passes this same list, so codes added later still reach the
		// license verifier.
		licenseCodes.add(licenseCode);
	}
	
	@Override
	public void addListener(EcrFeedbackInterface listener)
	{
		feedbackListeners.add(listener);
	}

	@Override
	public boolean start()
	{
		// No printing thread: the driver talks to the register itself. Only the non-fiscal
		// receipts folder is watched.
		if (nonfiscalReceiptLocation != null)
			new NonFiscalReceiptPrintingThread(nonfiscalReceiptLocation, this);
		// Always reports success.
		return true;
	}

	/**
	 * The file is taken from the folder; each of its lines is printed as a line of a non-fiscal
	 * receipt.
	 */
	@Override
	public void printNonFiscalBon(String receipt)
	{
		try
		{
			String text = FileUtils.readFileToString(receipt);
			// The file is deleted right after it is read and before printing, so it is gone even
			// if printing fails.
			FileUtils.deleteFile(receipt);
			// Carriage returns are removed first, so CRLF files split cleanly on newlines.
			serialDriver.printNonFiscal(UtilsNoarch.splitString(text.replaceAll("\\r", ""), '\n'));
		}
		catch (IOException e)
		{
			Logger.logException(this, e);
		}
	}

	@Override
	public void copieBon()
	{
		// Printed straight away as an auxiliary receipt, like the reports.
		Bon bon = serialDriver.prepareDuplicat();
		serialDriver.printAuxiliaryBon(bon);
	}
}
