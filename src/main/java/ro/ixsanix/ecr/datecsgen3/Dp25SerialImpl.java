/*
 * Drives a fiscal cash register over a serial port by extending ProtocolThread. The constructor
 * sets up two per-register persistent stores: a queue of pending receipts and a list of printer
 * feedback. It also installs a logger callback that the protocol layer uses to report responses,
 * connection changes and questions for the user, and then calls start(). restartSocket opens or
 * reopens the port and hands its streams to the inherited inputStream and outputStream.
 * getFeedback and clearFeedbackFile let callers read back or reset the receipt numbers recorded by
 * the callback.
 */
package ro.ixsanix.ecr.datecsgen3;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.EcrSerialNumberReadInterface;
import ro.ixsanix.ecr.datecs.nativeImpl.Bon;
import ro.ixsanix.ecr.datecs.nativeImpl.PersistentList;
import ro.ixsanix.ecr.datecs.nativeImpl.PortSettingsPureJava;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.prinezo.drivers.datecs.gen3.noarch.LogerInterface;
import ro.prinezo.drivers.datecs.gen3.noarch.ProtocolThread;
import ro.prinezo.drivers.datecs.gen3.noarch.QueBoonAbstract;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.dailyClosure.Raport;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.DiagnosticResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.InfoCurentReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.LastDocumentPrinted;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.ReadingDateResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.TaxRegistrationNumber;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.CloseNonFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.DebetingCrediting;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.OpenNonFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports.ItemReportResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports.TaxRatesDruingPeriodResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.ClosingFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.OpeningFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.SubtotalResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.TotalResponse;
import ro.prinezo.utils.noarch.Logger;

/**
 * The inherited protocol thread reads and writes through inputStream and outputStream, which each
 * restartSocket override must assign before returning true.
 */
public class Dp25SerialImpl extends ProtocolThread{
	protected static String driverName = "Dp25SerialImpl";
	protected UserNotifiyInterface userNotifiyInterface;
	private SerialPort serialPort;
	protected PersistentList feedbackList;
	protected EcrSerialNumberReadInterface serialNumberInterface;  
	/**
	 * Id unic al ecr-ului
	 */
	protected int ecrId1 =0;
	public void setUserNotifiyInterface(UserNotifiyInterface asker) {
		this.userNotifiyInterface = asker;
	}
	public Dp25SerialImpl(String portName, Integer speed, UserNotifiyInterface ul, int ecrId) {
		this.ecrId1 = ecrId;
		this.userNotifiyInterface = ul;
		this.portName = portName;
		if (speed != null) {
			this.speed = speed.intValue();
		}
		// The suffix is added only for positive ids: ecrId 3 gives
		// "_datecs_gen3_persistent_product_list_3", while 0 or a negative id uses the bare name.
		bonsQueue = new QueBoonAbstract("_datecs_gen3_persistent_product_list" +  (ecrId >0  ?   "_"+ecrId  : ""));
		feedbackList = new PersistentList("_datecs_gen3_persistent_feedback_list" +  (ecrId >0  ?   "_"+ecrId  : "") );
		// Callback the protocol layer uses to report back; most translate methods below have empty
		// bodies, so those responses are dropped.
		logerInterface = new LogerInterface(){
			public void addLog(String msg) {
				Logger.logDebug(this, "ECRID "+ecrId1 + " "+msg);			
			}
			public String getInitialLogPath() {
				return null;
			}
			// Blocks until the user dismisses the message, because showTextToUserAndWait runs on
			// the calling protocol thread.
			public void addLogAndNotifyUser(String msg) {
				Logger.logDebug(this, msg);
				userNotifiyInterface.showTextToUserAndWait(msg);
			}
			public boolean addLogAndASKUser(String msg) {
				Logger.logDebug(this, msg);
				return userNotifiyInterface.askTextToUserAndWait(msg);
			}
			// Skipped when no EcrLogic instance exists yet, so connection changes reported before
			// then are lost.
			public void connected(boolean connected) {
				EcrLogic ecrLogic = EcrLogic.getInstance();
				if (ecrLogic != null ){
					ecrLogic.ecrConnected(connected);
				}
			}
			public void translateDiagnostic(DiagnosticResponse response) {
			}
			// Date and hour are joined with one space before parsing with the inherited
			// ecrDateFormat; if parsing fails the stack trace is printed and the stored date is
			// left unchanged.
			public void translateGetDateRaspuns(ReadingDateResponse raspunsGetDate) {
				try {
					Date date =  ecrDateFormat.parse(raspunsGetDate.getDate() + " " + raspunsGetDate.getHour() );
					EcrLogic.getInstance().setDate(date );
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			public void translateInfoCurentReceipt(InfoCurentReceipt response) {
			}
			// Records the printer's last document number against the caller's key casaZ so
			// getFeedback can return it later, then tells the user the receipt is done.
			public void translateLastDocumentPrint(LastDocumentPrinted printed,String casaZ,boolean finish) {
				 int casaObon = printed.getLastDocNumber();
				 System.out.println("primit " + casaObon + " for orderkey : " + casaZ);
				 Bon bon = new Bon(casaZ,casaObon+"");
				 feedbackList.addBon(bon );
				 
				 userNotifiyInterface.bonFinished(casaObon, -1, -1, casaZ, 1, finish);
				 
			}
			
			public void translateRaportRaspuns(Raport lastReportResponse){
		
				
			}
			public void translateTaxRegistrationNumber(
					TaxRegistrationNumber taxRegistrationNumber) {
				
			}
			public void translateCloseNonFiscalReceipt(
					CloseNonFiscalReceiptResponse closeNonFiscalReceiptResponse) {
				
			}
			public void translateDebitingCrediting(DebetingCrediting debetingCrediting) {
				
			}
			public void translateOpenNonFiscalReceipt(
					OpenNonFiscalReceiptResponse openNonFiscalReceiptResponse) {
				
			}
			public void translateItemReport(ItemReportResponse itemReportResponse) {
				
			}
			public void translateTaxRateDruingPeriod(
					TaxRatesDruingPeriodResponse taxRatesDruingPeriodResponse) {
				
			}
			public void translateClosingFiscalReceipt(
					ClosingFiscalReceiptResponse closingFiscalReceiptResponse) {
				
			}
			public void translateOpeningFiscalReceipt(
					OpeningFiscalReceiptResponse openingFiscalReceiptResponse) {
				
			}
			public void translateSubtotal(SubtotalResponse subtotalResponse) {
				
			}
			public void translateTotal(TotalResponse totalResponse) {
				
			}
			
		};
		// Called only after bonsQueue, feedbackList and logerInterface are assigned, so the
		// started code sees them set.
		start();
	}
	public void setSerialNumberInterface(EcrSerialNumberReadInterface serialNumberInf){
		this.serialNumberInterface = serialNumberInf;
	}
	@Override
	public boolean restartSocket() {
		// Each failure path closes any half-opened port and falls through to return false.
		try {
			if (serialPort != null) {
				serialPort.close();
				try {
					// A 3 s pause after closing gives the OS time to release the device before it
					// is reopened.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
			serialPort = null;
			@SuppressWarnings("rawtypes")
			Enumeration portList = CommPortIdentifier.getPortIdentifiers();
			boolean foundPort = false;
			CommPortIdentifier portId = null;
			while (portList.hasMoreElements()) {
				portId = (CommPortIdentifier) portList.nextElement();
				//for linux
				System.out.println("ECRID : "+ ecrId1 +" port : name " + portId.getName() + " owner " + portId.getCurrentOwner() + " portType " + portId.getPortType() + " owned " + portId.isCurrentlyOwned());
				// Matching is case-insensitive on either the full name or the name without
				// "/dev/": "/dev/ttyUSB0" matches a listed port "ttyUSB0".
				String shortPortName = portName.replace("/dev/", "");
				String candidatePortName = portId.getName();
				if (candidatePortName.equalsIgnoreCase(portName) || candidatePortName.equalsIgnoreCase(shortPortName)  ) {
					Logger.logDebug(this, "Found port: " + portName);
					foundPort = true;
					break;
				}
			}
			// Falls back to a direct lookup; if that also fails, mustRun is cleared and the user
			// is asked to correct the setting.
			if (!foundPort) {
				try {
					portId = CommPortIdentifier.getPortIdentifier( portName );
				} catch (NoSuchPortException e1) {
					Logger.logException(this, e1);
					DialogUtils.errorDialog(GuiUtils
									.currentFrame, driverName + ": port incorect : \"" + portName + "\". Corectati si reporniti !!", LangRoAll.nuPotContinua);
					mustRun = false;
					return false;
				}
			}
			
			
			// The line is fixed at 8 data bits, 1 stop bit and parity 0; only the speed comes from
			// configuration.
			PortSettingsPureJava portSettings = new PortSettingsPureJava();
			portSettings.setName(portName);
			portSettings.setSpeed(speed);
			portSettings.setDataBits(8);
			portSettings.setStopBits(1);
			portSettings.setPariry(0);          
			// Waits up to 10000 ms for another owner to release the port before throwing
			// PortInUseException.
			serialPort = (SerialPort) portId.open(driverName, 10000);
			serialPort.setSerialPortParams(portSettings.getSpeed(),    				 
										   portSettings.getDataBits(),
										   portSettings.getStopBits(), 
										   portSettings.getPariry());			 
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
			return true;
		} catch (PortInUseException e) {
			DialogUtils.errorDialog(GuiUtils.currentFrame, driverName + " ECRID : "+ecrId1+" : port ocupat : \""+portName+"\" .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai tarziu, SAU restart" , LangRoAll.nuPotContinua);
			if (serialPort != null ) {
				serialPort.close();			
			}
		} catch (UnsupportedCommOperationException e) {
			Logger.logException(this, e);
			if (serialPort != null ) {
				serialPort.close();			
			}
		} catch (IOException e) {
			Logger.logException(this, e);
			if (serialPort != null ) {
				serialPort.close();			
			}
		}
		
	    return false;
    }
	/**
	 * Returns "clientid|casaZ|casaBon|explain" for a recorded receipt, or "clientid|NOT_FOUND"
	 * when none is stored under that id.
	 */
	public String getFeedback(String clientid) {
		Bon bon = feedbackList.getByIdentifier(clientid);		
		if (bon != null ) {
			return clientid + "|"+ bon.getCasaZ() + "|"+ bon.getCasaBon() +"|" + bon.getCasaExplain().toString(); 
		} else {
			return clientid + "|NOT_FOUND";
		}
	}
	public void clearFeedbackFile() {
	    feedbackList.clear();
    }
	

	/**
	 * Hexadecimal, so the default is 38400; field initializers run before the constructor body, so
	 * a non-null speed argument still replaces it.
	 */
	protected int speed = 0x9600;
	protected String portName;
	
	@Override
    public boolean licenceDriver(String key) {
		// The result reports only whether a serial-number handler is set, not whether
		// licenseBySerieFiscala succeeded.
		if (this.serialNumberInterface != null ) {
			serialNumberInterface.licenseBySerieFiscala(key);
			return true;
		} else {
			return false;
		}
    }
	@Override
	public String getThreadName() {
		return getClass().getName() + " ECRID : " + ecrId1;
	}

}
