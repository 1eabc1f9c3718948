/*
 * Base class for cash register drivers. buildConfiguration copies a Properties set into fields,
 * and start launches an EcrPrintingThread that later receives receipt text through
 * processBonFiscal. processXml parses an XML order and then either runs cash or report commands,
 * or sorts the payments and hands the sale to printBonFiscal. Subclasses supply printBonFiscal and
 * forceTotal and override the empty hooks. Calls must come in order: buildConfiguration first,
 * then setWebserver and finishInitialize, then start, because setWebserver reads webServerPort and
 * processBonFiscal uses the thread that start creates. The group bounds are static, so all
 * instances share the values from the last configuration read.
 */
package ro.ixsanix.ecr;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.mortbay.jetty.Server;
import org.xml.sax.SAXException;

import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.tricky.NonPrintedBonInterface;
import ro.ixsanix.utils.web.WebServerInterface;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public abstract class AbstractCashRegister implements CashRegisterInterface {

    protected Properties conf;
    protected EcrPrintingThread pt;
    public int onlineDecimalPlaces;
    public static int ecrMinGrp;
    public static int ecrMaxGrp;
    public int webServerPort;

    /**
     * Returns false when the license lacks the prevalidation function or when the configured type
     * is FARA_PREVALIDARE. A missing or blank type setting counts as enabled.
     */
    public boolean isPrevalidareBonuriEnabled(){
        boolean enabled = EcrLicenseVerifier.getInstance().isFunctionLicensed(EcrLicenseVerifier.FUNCTION.prevalidareBonEnabled);
        if(!enabled)
            return false;

        String typeS = conf.getProperty(EcrLogic.ECR_GUI_CONFIGS.PREVALIDARE_TYPE.toString());
        if(Validators.correctString(typeS))
        {
            EcrPrevalidareType type = EcrPrevalidareType.valueOf(typeS);
            if(type != null && type == EcrPrevalidareType.FARA_PREVALIDARE)
                return false;
        }

        return true;
    }

    public String ecrExeFile;
    public String onlineItemsFile;
    public String onlineErrFile;
    public String onlineLogFile;
    public String onlineDirectory;

    public String systemPrefix;

    public String expectedReply;
    public String fileNameTemplate;

    public String nonfiscalReceiptLocation;
    public boolean bonNumbering;

    protected boolean licenseRequired;

    protected WebServerInterface webserver;
    protected boolean forceF=false;
    protected boolean multipleTipPlataSupported = true;

    /**
     * Keys are the upper-cased codes from the paymentTypes list. Each value is the matching
     * paymentType_<code> setting, or an empty string when that setting is absent.
     */
    protected Hashtable<String, String> paymentTypes;
    protected boolean overridePaymentCodes;

    protected int priceForcedDigits;
    protected int paymentForcedDigits;
    protected int incarcaForcedDigits;

    public boolean isForceF() {
        return forceF;
    }

    public void setForceF(boolean forceF) {
        this.forceF = forceF;
    }

    public void setLicenseRequired(boolean licenseRequired) {
        this.licenseRequired = licenseRequired;
    }

    protected NonPrintedBonInterface inter;

    public void setInter(NonPrintedBonInterface inter) {
        this.inter = inter;
    }

    /**
     * Falls back to defaults when a key is missing: 2 decimal places, groups 1 to 1, port 8080,
     * one logic and the single payment type Cash. A malformed number makes Integer.parseInt throw
     * NumberFormatException, which leaves this method before the later settings are read.
     */
    public void buildConfiguration(Properties conf) throws RuntimeException {
        this.conf = conf;

        overridePaymentCodes = Boolean.parseBoolean(conf.getProperty("overridePaymentCodes", "false"));
        ecrExeFile = conf.getProperty("ecrExeFile");
        onlineItemsFile = conf.getProperty("ecrItemsFile");
        onlineErrFile = conf.getProperty("ecrErrFile");
        onlineLogFile = conf.getProperty("ecrLogFile");
        onlineDirectory = conf.getProperty("ecrDirectory");

        systemPrefix = conf.getProperty("ecrSystemPrefix");
        onlineDecimalPlaces = Integer.parseInt(conf.getProperty("ecrDecimalPlaces", "2"));
        ecrMinGrp = Integer.parseInt(conf.getProperty("ecrMinGrp", "1"));
        ecrMaxGrp = Integer.parseInt(conf.getProperty("ecrMaxGrp", "1"));
        bonNumbering = Boolean.parseBoolean(conf.getProperty("bonNumbering", "false"));

        expectedReply = conf.getProperty("expectedReply");
        webServerPort = Integer.parseInt(conf.getProperty("webServerPort", "8080"));
        fileNameTemplate = conf.getProperty("fileNameTemplate");

        nonfiscalReceiptLocation = conf.getProperty("nonfiscalReceiptLocation");

        paymentTypes = new Hashtable<String, String>();
        String paymentTypesList = conf.getProperty("paymentTypes", "Cash");
        Vector paymentList = UtilsNoarch.splitString(paymentTypesList, ',');

        for (int i=0; i<paymentList.size(); i++){
            String code = (String) paymentList.elementAt(i);
            // The setting is read with the code as written, before upper-casing. For the list
            // "Cash,Card", the key paymentType_Cash is read and its value is stored under CASH.
            String value = conf.getProperty("paymentType_"+code, "");
            code = code.toUpperCase();
            paymentTypes.put(code, value);
        }

        priceForcedDigits = Integer.parseInt(conf.getProperty("priceForcedDigits", "0"));
        paymentForcedDigits = Integer.parseInt(conf.getProperty("paymentForcedDigits", "0"));
        incarcaForcedDigits = Integer.parseInt(conf.getProperty("incarcaForcedDigits", "0"));
        nrLogic = Integer.parseInt(conf.getProperty("nrLogic", "1"));

        String ecrTypeS = conf.getProperty(EcrLogic.ECR_GUI_CONFIGS.ECR_TYPE.toString());
        // An unknown type name is logged and ecrType stays null.
        if(ecrTypeS != null)
        {
            try{
                ecrType = EcrType.valueOf(ecrTypeS);
            }catch(IllegalArgumentException e){
                Logger.logException(this,e);
            }
        }

        Logger.logInfo(this, "table = " + paymentTypes);
    }

    /**
     * The command prefix stays empty unless an executable is configured. When one is, the prefix
     * becomes systemPrefix, a space and the executable. This method always returns true.
     */
    public boolean start() {
        String prefix = "";

        if (Validators.correctString(ecrExeFile)) {
            prefix = systemPrefix + " " + ecrExeFile;
        }

        pt = new EcrPrintingThread(onlineDirectory, prefix, onlineItemsFile,
                onlineLogFile, onlineErrFile, bonNumbering, expectedReply,fileNameTemplate);
        pt.setName("EcrPrintingThread");
        pt.start();
        if(nonfiscalReceiptLocation!=null)
        {
            NonFiscalReceiptPrintingThread npt = new NonFiscalReceiptPrintingThread(nonfiscalReceiptLocation,this);
        }
        return true;
    }
    public void printNonFiscalBon(String receipt){

    }
    /**
     * Returns the sale's group, mapped into the configured range, as a string.
     */
    public static String getGrupa(EcrSale s) {
        return "" + getRightNumber(s.getGrupa(), ecrMinGrp, ecrMaxGrp);
    }

    /**
     * Wraps the group with modulo max and shifts it to start at 1, then raises anything below min
     * to min. With max 5, group 7 gives 3, group 4 gives 5 and group 5 gives 1, or 2 when min is
     * 2. A negative group such as -1 gives 0 and is raised to min.
     */
    public static int getRightNumber(int oldGrp, int min, int max) {
        int newGrp = oldGrp % max;
        newGrp++;

        if (newGrp < min) {
            newGrp = min;
        }
        return newGrp;
    }

    public void finishInitialize() {
        //more to be done by extenders
    }

    public WebServerInterface getWebserver() {
        return webserver;
    }

    /**
     * When the interface is non-null, the server is prepared on webServerPort, so
     * buildConfiguration must already have run. The result is cast to a Jetty Server, and
     * ./webapps/ecrPrint/ is mounted at /ecrPrint. Any failure is logged and not rethrown.
     */
    public void setWebserver(WebServerInterface webserver) {
        this.webserver = webserver;
        try {
            System.out.println("starting Web server");
            if(webserver != null)
            {
                Server server = (Server) webserver.prepareWebServer(webServerPort);
                server.addWebApplication("/ecrPrint", "./webapps/ecrPrint/");
            }
        } catch (Exception e) {
            Logger.logException(this, e);
        }
    }

    public void printX() {
    }

    public void printZ() {
    }

    public void introduNumerar(double amount) {
    }

    public boolean numerarInputReady() {
        return false;
    }

    /**
     * Only the receipt text arg0 reaches the printing queue; the other arguments are not used
     * here. pt is assigned in start, so start must run first.
     */
    public void processBonFiscal(String arg0, String idBon, int anticNo,
            EcrType type, String extraInfo,
            BonValidatorResponseInterface validatorResponseInterface, Map<Integer,Integer> tableNoMap)
    {
        pt.addToQueue(arg0);
    }


    public void stopECR() {
    }

    public void startECR() {
    }

    protected int nrLogic;

    /**
     * When the parsed XML holds extra commands, only those run and no receipt is printed.
     * removeCash passes its value negated to introduNumerar, and other operations are skipped.
     * Otherwise the sales, payments, comments, total, receipt id and order number go to
     * printBonFiscal with no default cash type. IOException and SAXException are logged and not
     * rethrown.
     */
    public void processXml(String xmlRecords) {
        try {
            GenericXmlHandler gxh = new GenericXmlHandler(getXmlHandlerInterface());
            Utils.importXml(gxh, xmlRecords);
            Vector extraCommands = gxh.getExtraCommands();

            if (extraCommands != null && extraCommands.size() > 0) {
                for (Object extraCommand1 : extraCommands) {
                    ExtraCommandsBean ecb = (ExtraCommandsBean) extraCommand1;
                    switch (ecb.getOperation()) {
                        case addCash:
                            introduNumerar(ecb.getValue());
                            break;
                        case removeCash:
                            introduNumerar(-(ecb.getValue()));
                            break;
                        case xReport:
                            printX();
                            break;
                        case zReport:
                            printZ();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Vector sales = gxh.getSales();
                Vector plati = gxh.getPlati();
                Vector comments = gxh.getComments();
                double total = gxh.getTotalSales();
                String idBon = gxh.getIdBon();
                int tableNo = gxh.getIdOrder();

                // the default payment is moved to the end of the list
                Collections.sort(plati, new Comparator() {

                    // Boolean.compare orders false before true, so default payments move to the
                    // end. Collections.sort is stable, so the other payments keep their XML order.
                    public final int compare(Object object, Object object1) {
                        EcrPlata plata1 = (EcrPlata) object;
                        EcrPlata plata2 = (EcrPlata) object1;
                        return Boolean.compare(plata1.isDefault(), plata2.isDefault());
                    }
                });

                printBonFiscal(sales, total, plati, null, comments, idBon, tableNo);
            }
        } catch (IOException e) {
            Logger.logException(this, e);
        } catch (SAXException e) {
            Logger.logException(this, e);
        }
    }

    /**
     * Subclasses can override this to change how payment codes are mapped. The lookup uses the
     * code exactly as given, but the keys in paymentTypes are upper case, so a code such as "cash"
     * yields null.
     */
    protected GenericXmlHandlerInterface getXmlHandlerInterface() {
        return new GenericXmlHandlerInterface() {

            public final String getEcrPaymentCode(String paymentCode) {
                return paymentTypes.get(paymentCode);
            }
        };
    }

    public static String getDepartament(EcrSale sale) {
        return sale.getDepartament();
    }

    public int getNoOfBonsToPrint() {
        return 0;
    }

    public void deleteNonPrintedBons() {

    }

    public void setMultipleTipPlataSupported(boolean multipleTipPlataSupported) {
        this.multipleTipPlataSupported = multipleTipPlataSupported;
    }

    public boolean multiplePaymentTypesSupported() {
        return multipleTipPlataSupported;
    }

    public void deleteBonByIdentifier(String identificator) {
    }

    public boolean ecrConnectedAtStartup() {
        return true;
    }

    protected EcrType ecrType = null;

    /**
     * Maps a payment type only when overridePaymentCodes is set, upper-casing it to match the
     * stored keys; for example, "cash" finds the CASH entry. Returns null otherwise, or when no
     * entry exists.
     */
    public String getForcedEcrMapping(String paymentType) {
        if(overridePaymentCodes)
            return paymentTypes.get(paymentType.toUpperCase());
        else return null;
    }

    public void clearFeedbackFile()
    {

    }
    public String getFeedbackByIdentifier(String id) {
        return "";
    }

    public void addListener(EcrFeedbackInterface ecrFeedbackInterface) {

    }

    public void addLicenseCode(String licenseCode)
    {
    }

    public void setEcrSerialNumberReadInterface(EcrSerialNumberReadInterface ecrSerialNumberReadInterface)
    {
    }
    public void copieBon() {
    }
    public void useEcrSerialNumberOldSchool() {

    }

    public EcrType getEcrType() {
        return ecrType;
    }

}
