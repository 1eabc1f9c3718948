/*
 * Drives a cash register through a NewMP55SerialImpl that startECR builds from the port, speed,
 * flow and serial library settings read in buildConfiguration. Receipt text comes from
 * Generic.buildBonFiscalText with total forcing turned off. X, Z, copy and cash operations send
 * fixed command lines through the same processBonFiscal. processBonFiscal first checks the shared
 * EcrLogic daily receipt limit, then can validate the text with BonValidator, and drops it when
 * errors are found and prevalidation is enabled. Feedback from the serial worker reaches the
 * listeners through a UserNotifiyInterface made in startECR, which also shows dialogs when
 * errorNotifications is set.
 */
package ro.ixsanix.ecr.datecs;

import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.BonValidatorResponseInterface;
import ro.ixsanix.ecr.EcrFeedbackInterface;
import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.EcrSerialNumberReadInterface;
import ro.ixsanix.ecr.EcrType;
import ro.ixsanix.ecr.SerialLibraryType;
import ro.ixsanix.ecr.datecs.nativeImpl.BonValidator;
import ro.ixsanix.ecr.datecs.nativeImpl.EcrPortParams;
import ro.ixsanix.ecr.datecs.nativeImpl.MP55Impl;
import ro.ixsanix.ecr.datecs.nativeImpl.NewMP55SerialImpl;
import ro.ixsanix.ecr.datecs.nativeImpl.PortSettingsPureJava;
import ro.ixsanix.ecr.datecsgen3.UserNotifiyInterface;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier;
import ro.prinezo.utils.noarch.Logger;

public class
	NewMP55
extends AbstractCashRegister
{
	/**
	 * Becomes null if buildConfiguration finds no ecrPort property, since that lookup has no
	 * default.
	 */
	private String ecrPort = "";
	private int ecrSpeed = 9600;

	private boolean errorNotifications;

	protected Vector ecrLicenseCode = new Vector();
	protected boolean discountLaProdus;

	private String discountText;
	private String adaosText;
	protected boolean discountGlobal;

	private UserNotifiyInterface userNotifier;

	/**
	 * Kept in this class rather than on the worker, so listeners added before or after startECR
	 * are all notified.
	 */
	protected Vector<EcrFeedbackInterface> feedbackListeners = new Vector<EcrFeedbackInterface>();
    private NewMP55SerialImpl serialImpl;
	private boolean rts;
	private boolean forceDtr;
	private boolean shortTake;
	private PortSettingsPureJava.SerialLibrary serialLibrary;

	/**
	 * Stays null unless flowControl is configured as a valid integer.
	 */
	private Integer flowControl;

	@Override
	public void buildConfiguration(Properties properties)
	{
		super.buildConfiguration(properties);

		ecrPort = properties.getProperty("ecrPort");
		ecrSpeed = Integer.parseInt(properties.getProperty("ecrSpeed", "9600"));

		errorNotifications = Boolean.parseBoolean(properties.getProperty("errorNotifications", "true"));

		discountGlobal = Boolean.parseBoolean(properties.getProperty("discountGlobal", "false"));
		discountLaProdus = Boolean.parseBoolean(properties.getProperty("discountLaProdus", "false"));

		discountText = properties.getProperty("discountText", "Discount");
		adaosText = properties.getProperty("adaosText", "Adaos");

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

		rts = Boolean.parseBoolean(properties.getProperty("rts", "false"));
		shortTake = Boolean.parseBoolean(properties.getProperty("shortTake", "false"));

		prop = properties.getProperty("flowControl");
		if (Validators.correctInteger(prop)) this.flowControl = Integer.parseInt(prop);

        // The serial type property names a SerialLibraryType constant (default PureJava); it
        // supplies both the library and the forceDtr flag, and an unknown name throws
        // IllegalArgumentException.
        SerialLibraryType lib = SerialLibraryType.valueOf(properties.getProperty(EcrLogic.ECR_GUI_CONFIGS.SERIAL_TYPE.toString(),
                SerialLibraryType.PureJava.toString()));
        forceDtr = lib.isForceDtr();
        serialLibrary = lib.getLibrary();
	}

	/**
	 * Does nothing and reports success; the worker is started later, from finishInitialize through
	 * startECR.
	 */
	@Override
	public boolean start()
	{
		return true;
	}

	@Override
	public synchronized void startECR()
	{
		Logger.logVerbose(this, "STARTING ECR DRIVER NewMP55");

	        userNotifier = new UserNotifiyInterface()
	        {
	            @Override
	            public final void showTextToUserAndWait(final String text)
	            {
	            	// With notifications off, the text is dropped without showing anything.
	            	if (errorNotifications) DialogUtils.errorDialog(GuiUtils.currentFrame, text, LangRoAll.atentie);
	            }

	            @Override
	            public final boolean askTextToUserAndWait(final String text)
	            {
	            	// With notifications off, every question is answered true, so the worker
	            	// proceeds without asking.
	            	return ((errorNotifications
	            			? DialogUtils.confirmDialog(GuiUtils.currentFrame, text, LangRoAll.confirmare)
	            			: true));
	            }

	            @Override
	            public final void bonFinished(int suma, int item, int total, String xml, int nrParinte, boolean print)
	            {
	                for (EcrFeedbackInterface l : feedbackListeners)
	                {
	                	l.bonFinished(total, suma, item, nrParinte, MP55Impl.CASA_EXPLAIN_MESSAGES.BON_SELLED_NORMALLY, xml, print);
	                }
	            }
	        };

	        EcrPortParams ecrPortParams = new EcrPortParams(ecrPort, ecrSpeed);
	        ecrPortParams.setLibrary(serialLibrary);
	        ecrPortParams.setRts(rts);
	        ecrPortParams.setFlowControl(flowControl);
	        ecrPortParams.setForceDtr(forceDtr);
	        ecrPortParams.setShortTake(shortTake);
	        
	        // The forced-digit settings and nrLogic come from the superclass and are fixed for the
	        // life of this worker.
	        serialImpl = new NewMP55SerialImpl(userNotifier, ecrPortParams, priceForcedDigits, paymentForcedDigits, incarcaForcedDigits, nrLogic);
	        serialImpl.start();
	}

	@Override
	public void setEcrSerialNumberReadInterface(EcrSerialNumberReadInterface serialNumberRead)
	{
		System.out.println("SET ECR Serial Number Read Interface : " + serialNumberRead);

		// Needs startECR to have run, because serialImpl is null before that.
		serialImpl.setSerialNumberInterface(serialNumberRead);
	}

	@Override
	public void addListener(EcrFeedbackInterface l)
	{
		this.feedbackListeners.add(l);
	}

	@Override
	public void forceTotal() { }

	@Override
	public void printBonFiscal(Vector items, double total, Vector payments, TipPlata tip, Vector notes, String bonId, int idComanda)
	{
	    // Both total-forcing flags are passed as false, so closing T lines come only from the
	    // payment logic.
	    String bonFiscal =
	        Generic.buildBonFiscalText(items, total, payments, tip, notes, bonId, idComanda,
					discountGlobal, discountLaProdus, false, false, this.discountText, adaosText);

    	// The null register type, fiscal series and error callback make processBonFiscal skip
    	// validation for printed receipts.
    	processBonFiscal(bonFiscal, bonId, idComanda, null, null, null, null);

		Logger.logDebugVerbose(this, "Content bon fiscal : " + bonFiscal);
	}

	@Override
	public void processBonFiscal(String command, String idBon, int idComanda, EcrType ecr, String serieFiscala, BonValidatorResponseInterface errorResponse, Map<Integer, Integer> paymentRemmaping)
	{
		EcrLogic l = EcrLogic.getInstance();

		Date dateCheck = l.getEcrDate();
		// When the shared logic knows no date yet, today's date is set before the daily limit is
		// checked.
		if (dateCheck == null) l.setDate(new Date());

		// A receipt over the daily limit is dropped without notice; the check also counts the use.
		if (l.checkBonLimitForTodayAndIncreaseUsage() == false)
		{
			return;
		}

		boolean reducereProdusNewStyle = l.isReducereNewStyle();

		System.out.println("Received bonId \"" + idBon + "\" items \"" + command + "\" ecrType : " + ecr + " serieFiscala : " + serieFiscala);
		boolean errorFound = false;
		// Validation runs only when the register type, fiscal series and error callback are all
		// non-null. printX, printZ, introduNumerar and copieBon pass a null callback, so they are
		// never validated.
		if (ecr != null && serieFiscala != null && errorResponse != null)
		{
			BonValidator validator = new BonValidator();
			boolean correctBonEnabled = EcrLicenseVerifier.getInstance().isFunctionLicensed(EcrLicenseVerifier.FUNCTION.correctBonEnabled);
			Vector errorList = new Vector();
			Map error = validator.checkForErrors(command, ecr, null, correctBonEnabled, 2, 3, errorList,
					priceForcedDigits, paymentForcedDigits, incarcaForcedDigits, nrLogic, paymentRemmaping, reducereProdusNewStyle);

			System.out.println(error);
			errorResponse.processErrors(error, command, serieFiscala, idBon, errorList);
			// The error map links each integer key to a vector of per-receipt maps; the first
			// ERROR entry sets errorFound and the labelled break leaves all three loops.
			outerloop:
			for (Integer key : (Set<Integer>) error.keySet())
			{
				Vector bons = (Vector) error.get(key);
				for (Iterator iterator = bons.iterator(); iterator.hasNext();)
				{
					Map<BonValidator.ERROR_FUNCTION, String> currentBonErrors = (Map<BonValidator.ERROR_FUNCTION, String>) iterator.next();
					for (BonValidator.ERROR_FUNCTION errFunc : currentBonErrors.keySet())
					{
						switch (errFunc)
						{
							case ERROR:
							{
								errorFound = true;
								break outerloop;
							}
						}
					}
				}
			}
			// Entries collected in errorList by the validator are checked for ERROR as well.
			for (Iterator iterator = errorList.iterator(); iterator.hasNext();)
			{
				Map<BonValidator.ERROR_FUNCTION, String> currentBonErrors = (Map<BonValidator.ERROR_FUNCTION, String>) iterator.next();
				for (BonValidator.ERROR_FUNCTION errFunc : currentBonErrors.keySet())
				{
					switch (errFunc)
					{
						case ERROR:
						{
							errorFound = true;
							break;
						}
					}
				}
			}

		}

		if (errorFound && this.isPrevalidareBonuriEnabled()) // bonul cu erori nu se trimite cand prevalidarea e activa
		{
			return;
		}

		// Without a started worker the receipt is lost after the limit was already counted.
		if (serialImpl != null)
		{
			serialImpl.process(command, idComanda, idBon, paymentRemmaping);
		}
	}

	@Override
	public void finishInitialize()
	{
		super.finishInitialize();

		// Starting here means the worker exists after initialization, before any delegating method
		// is used.
		this.startECR();
	}


	@Override
	public void addLicenseCode(String xml) { ecrLicenseCode.add(xml); }

	@Override
	public void printX()
	{
		// X and Z lines are sent only when the current register type says it supports them;
		// otherwise the call does nothing.
		EcrType type = EcrLogic.getInstance().getEcrType();
		if (type != null && type.isSupportsX())
		{
			String bonFiscal = "X,1,______,_,__;;;;;;;\n";
			processBonFiscal(bonFiscal, "", -1, type, "", null, null);
		}
	}

	@Override
	public void printZ()
	{
		EcrType type = EcrLogic.getInstance().getEcrType();
		if (type != null && type.isSupportsZ())
		{
			String bonFiscal = "Z,1,______,_,__;;;;;;;\n";
			processBonFiscal(bonFiscal, "", -1, type, "", null, null);
		}
	}

	@Override
	public void introduNumerar(double suma)
	{
		// Example: 40 gives panel 0 and "I,1,______,_,__;0;40.00;;;;"; a negative amount uses
		// panel 1 and zero sends nothing.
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
		processBonFiscal(bonFiscal, Utils.getLocalComputerName() + "_L_numerar", -1, EcrLogic.getInstance().getEcrType(), "", null, null);

		Logger.logDebugVerbose(this, "Content bon fiscal : " + bonFiscal);
	}

	@Override
	public boolean numerarInputReady()
	{
		return true;
	}

	@Override
	public void copieBon()
	{
		// Sends a D command line through the same daily-limit check as a receipt.
		processBonFiscal("D,1,______,_,__;;;;;;;\n", "", -1, EcrLogic.getInstance().getEcrType(), "", null, null);
	}

	@Override
	public String getFeedbackByIdentifier(String bonIdentifier)
	{
		return serialImpl.getFeedback(bonIdentifier);
	}

	@Override
	public void clearFeedbackFile()
	{
		serialImpl.clearFeedbackFile();
	}

    @Override
    public void useEcrSerialNumberOldSchool()
    {
		// The worker reports the fiscal series it reads, and the license is then checked against
		// the codes gathered in buildConfiguration and addLicenseCode.
		serialImpl.setSerialNumberInterface(new EcrSerialNumberReadInterface()
		{
			@Override
			public final void licenseBySerieFiscala(String serieFiscala)
			{
				EcrLicenseVerifier.getInstance().setSerieFiscalaCasaAndLicenseOldSchool(serieFiscala, ecrLicenseCode);
			}
		});
    }
}
