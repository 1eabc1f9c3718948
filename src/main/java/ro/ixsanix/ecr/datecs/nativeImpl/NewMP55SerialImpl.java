/*
 * Drives a serial-connected cash register through one of two serial libraries, RXTX or
 * PureJavaComm, chosen per connection by the port parameters. The constructor fills inherited
 * state: two persistent lists stored under fixed file names, and a logger callback that forwards
 * connection state and new receipt numbers to the EcrLogic singleton and sends prompts to the user
 * through the notify interface. restartSocket opens the selected port, first closing this
 * instance's previous handle for that library, and on success puts the port's streams into the
 * inherited inputStream and outputStream fields. forceSignalDTR acts on whichever handles are set,
 * and getFeedback reads the feedback list by order identifier.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.Enumeration;

import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.EcrSerialNumberReadInterface;
import ro.ixsanix.ecr.datecsgen3.UserNotifiyInterface;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.prinezo.drivers.datecs.gen3.noarch.QueBoonAbstract;
import ro.prinezo.utils.noarch.Logger;

public class NewMP55SerialImpl extends NewMP55Abstract {

    /**
     * Used both as the owner name passed to the library's open call and as the prefix of every
     * error dialog text.
     */
    protected static String driverName = "NewMP55SerialImpl";

    /**
     * Stays null until setSerialNumberInterface is called; while null, licenceDriver only logs a
     * warning and returns false.
     */
    protected EcrSerialNumberReadInterface serialNumberInterface;
    protected EcrPortParams portParams;

    /**
     * Each open method replaces only its own handle, so forceSignalDTR sets DTR on every handle
     * that is non-null.
     */
    private SerialPort rxtxPort = null;
    private purejavacomm.SerialPort pureJavaPort = null;

    public NewMP55SerialImpl(UserNotifiyInterface userNotifiyInterface, EcrPortParams portParams, int timeout, int retries, int reserved, int reserved2){
        // portParams is dereferenced here before it is stored, so a null argument throws
        // NullPointerException before any field is set.
        super(portParams.isShortTake(), timeout, retries, reserved, reserved2);
		this.portParams = portParams;
        this.userNotifiyInterface =userNotifiyInterface;

        // Both lists load any existing content from their files in the current directory when
        // constructed, so queued receipts and feedback entries left by an earlier run are present
        // again.
        this.bonsQueue = new QueBoonAbstract("_datecs_gen1_persistent_product_list");
        this.feedbackList = new PersistentList("_datecs_gen1_persistent_feedback_list");

        // Inside this anonymous class, the this passed to Logger.logDebug is the logger instance,
        // so log lines carry it as their source.
        this.logger = new LogerInterface() {
            @Override
            public final void addLog(String message) {
                Logger.logDebug(this, message);
            }
            @Override
            public final void addLogAndNotifyUser(String message) {
                Logger.logDebug(this, message);
                // The message is logged first and then shown through showTextToUserAndWait.
                NewMP55SerialImpl.this.userNotifiyInterface.showTextToUserAndWait(message);
            }
            @Override
            public final void connected(boolean isConnected) {
                EcrLogic.getInstance().ecrConnected(isConnected);
            }

			@Override
			public final void newBonStarted(int z, int bon) {
				Logger.logDebug(this, "NEW BON STARTED : "+z+"_"+bon);
				// The Z number and receipt number are forwarded unchanged to EcrLogic.
				EcrLogic.getInstance().setCurrentBonNumber(z, bon);
			}

			@Override
			public final boolean addLogAndASKUser(String message) {
				Logger.logDebug(this, message);
				// The user's answer is returned as-is to the caller of addLogAndASKUser.
				return NewMP55SerialImpl.this.userNotifiyInterface.askTextToUserAndWait(message);
			}
        };

    }
  
    @Override
    public boolean restartSocket() {
    	boolean ret = false;
    	// A library value matched by neither case leaves ret false, and a null library makes the
    	// enum switch throw NullPointerException.
    	switch (portParams.getLibrary()) {
		case PURE_JAVA:			
			ret = openPureJavaPort(portParams);
			break;
		case RXTX:
			ret = openRxtxPort(portParams);
			break;			
		}    	
    	return ret;
    }

	@Override
	public void forceSignalDTR(){
		// DTR is only raised, never lowered, and only when forceDtr is configured; otherwise the
		// call does nothing.
		if(portParams.isForceDtr()) {
			if(pureJavaPort != null)
				pureJavaPort.setDTR(true);
			if(rxtxPort != null)
				rxtxPort.setDTR(true);
		}
	}

    /**
     * Returns true only after the port has been opened, configured and its streams stored; a busy
     * port, a rejected setting or an I/O error closes the handle and returns false, while an
     * unknown name also clears mustRun.
     */
    private boolean openRxtxPort(EcrPortParams portParams) {
    	boolean ok = false;
    	String portName = portParams.getName();
        try {
            // An earlier handle is closed with any error ignored, then the thread pauses 3000 ms
            // before the ports are enumerated; an interrupt only cuts the pause short.
            if(rxtxPort != null){
                try{
                    rxtxPort.close();
                } catch (Exception e){
                    // nothing
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    //nothing
                }
            }
            rxtxPort = null;
            CommPortIdentifier found = null;       
            if(!ok){
            	// Every port seen is printed to standard output; the first whose name equals
            	// portName ignoring case is taken.
            	Enumeration portEnum = CommPortIdentifier.getPortIdentifiers();
                while (portEnum.hasMoreElements()) {
                    CommPortIdentifier portIdentifier = (CommPortIdentifier) portEnum.nextElement();
                    System.out.println("port : name " + portIdentifier.getName() + " owner " + portIdentifier.getCurrentOwner() + " portType " + portIdentifier.getPortType() + " owned " + portIdentifier.isCurrentlyOwned());
                    String name = portIdentifier.getName();
                    if (name.equalsIgnoreCase(portName)) {
                    	found = portIdentifier;
                    	ok = true;
                        Logger.logDebug(this, "Found port: "+portName);
                        break;
                    }
                }
            }
            // If enumeration found nothing, a direct lookup by the exact name is tried; if that
            // fails too, the user gets a dialog, mustRun is set false and false is returned.
            if(!ok){
                try {
                    found = CommPortIdentifier.getPortIdentifier(portName);
                } catch (NoSuchPortException e) {
                    Logger.logException(this, e);
                    DialogUtils.errorDialog(GuiUtils.currentFrame,driverName+": port incorect : \""+portName+"\". Corectati si reporniti !!", LangRoAll.nuPotContinua);
                    mustRun = false;
                    return false;
                }
            }
            // Waits up to 10000 ms for ownership; if the port stays owned elsewhere,
            // PortInUseException leads to the busy-port dialog below.
            rxtxPort = (SerialPort) found.open(driverName, 10000);

            Integer flowcontrolType = portParams.getFlowControl();
            // Flow control changes only when the parameters give one; either way the mode in
            // effect is read back and logged.
            if(flowcontrolType != null){
            	rxtxPort.setFlowControlMode(flowcontrolType);
            }            
            int flowControlMode = rxtxPort.getFlowControlMode();
            logger.addLog("FLOW CONTROL TYPE : "+flowControlMode);                   
            int seriaTypePariry = SerialPort.PARITY_NONE;
            // Only the speed comes from the parameters: data bits, stop bits and parity are fixed
            // at 8, 1 and none.
            rxtxPort.setSerialPortParams(portParams.getSpeed(), SerialPort.DATABITS_8, SerialPort.STOPBITS_1, seriaTypePariry);
            rxtxPort.setRTS(portParams.isRts());
            // Sets the input buffer size to 10; the resulting size is logged below as QueueInSize.
            rxtxPort.setInputBufferSize(10);

            // These inherited fields receive the streams used for all further I/O with the
            // register.
            inputStream = rxtxPort.getInputStream();
            outputStream = rxtxPort.getOutputStream();           

            // Builds a single line describing forceDTR, timeout, flow mode, line settings and
            // modem signals, printed and logged at info level.
            StringBuilder sb = new StringBuilder();
			sb.append("RXTX forceDTR : ").append(portParams.isForceDtr());
			sb.append(" : RecvTimeout ").append(rxtxPort.getReceiveTimeout());
			sb.append(" FLOW ").append(rxtxPort.getFlowControlMode());
			sb.append(" baudrate ").append(rxtxPort.getBaudRate());
			sb.append(" databits ").append(rxtxPort.getDataBits());
			sb.append(" parity ").append(rxtxPort.getParity());
			sb.append(" RTS ").append(rxtxPort.isRTS());
			sb.append(" CTS ").append(rxtxPort.isCTS());
			sb.append(" CD ").append(rxtxPort.isCD());
			sb.append(" DSR ").append(rxtxPort.isDSR());
			sb.append(" DTR ").append(rxtxPort.isDTR());
			sb.append(" RI ").append(rxtxPort.isRI());
			sb.append(" QueueInSize : ").append(rxtxPort.getInputBufferSize());
			sb.append(" QueueOutSize : ").append(rxtxPort.getOutputBufferSize());
			String str = sb.toString();
			System.out.println( str);
			Logger.logInfo(this, str);
			// Reached only if every step above succeeded; every caught exception leaves ok false.
			ok = true;

        } catch (PortInUseException e) {
            // The dialog tells the user to check which applications hold the port, to try later,
            // or to restart.
            Logger.logException(this, e);
            DialogUtils.errorDialog(GuiUtils.currentFrame,driverName+": port ocupat : \""+portName+"\" .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai tarziu, SAU restart",LangRoAll.nuPotContinua);
            if(rxtxPort != null)
                rxtxPort.close();
        } catch (UnsupportedCommOperationException e) {
            // A rejected setting, such as a speed or flow mode the port does not accept, closes
            // the port without a dialog; rxtxPort keeps the closed handle, which the next open
            // attempt closes again with errors ignored.
            Logger.logException(this, e);
            if(rxtxPort != null)
                rxtxPort.close();
        } catch (IOException e) {
            Logger.logException(this, e);
            if(rxtxPort != null)
                rxtxPort.close();
        } 
        return ok;

    }
    
    /**
     * Follows the same steps and results as openRxtxPort, but also matches the name with "/dev/"
     * removed, looks up that short name as a fallback and leaves the input buffer size unchanged.
     */
    private boolean openPureJavaPort(EcrPortParams portParams) {
    	boolean ok = false;
    	String portName = portParams.getName();
    	// For example "/dev/ttyUSB0" becomes "ttyUSB0"; a name without that prefix stays
    	// unchanged.
    	String      portNameShort = portName.replace("/dev/", ""); // pt LINUX
        try {
            if(pureJavaPort != null){
                try{
                    pureJavaPort.close();
                } catch (Exception e){
                    // nothing
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    //nothing
                }
            }
            pureJavaPort = null;
            purejavacomm.CommPortIdentifier found = null;       
            if(!ok){
            	Enumeration portEnum = purejavacomm.CommPortIdentifier.getPortIdentifiers();
                while (portEnum.hasMoreElements()) {
                    purejavacomm.CommPortIdentifier portIdentifier = (purejavacomm.CommPortIdentifier) portEnum.nextElement();
                    System.out.println("port : name " + portIdentifier.getName() + " owner " + portIdentifier.getCurrentOwner() + " portType " + portIdentifier.getPortType() + " owned " + portIdentifier.isCurrentlyOwned());
                    String name = portIdentifier.getName();
                    // A port matches if its name equals either the configured name or the short
                    // name, ignoring case.
                    if (name.equalsIgnoreCase(portName) || name.equalsIgnoreCase(portNameShort)) {
                    	found = portIdentifier;
                    	ok = true;
                        Logger.logDebug(this, "Found port: "+portName);
                        break;
                    }
                }
            }
            if(!ok){
                try {
                    // The fallback lookup uses only the short name.
                    found = purejavacomm.CommPortIdentifier.getPortIdentifier(portNameShort);
                } catch (purejavacomm.NoSuchPortException e) {
                    Logger.logException(this, e);
                    DialogUtils.errorDialog(GuiUtils.currentFrame,driverName+": port incorect : \""+portName+"\". Corectati si reporniti !!", LangRoAll.nuPotContinua);
                    mustRun = false;
                    return false;
                }
            }
            pureJavaPort = (purejavacomm.SerialPort) found.open(driverName, 10000);

            Integer flowcontrolType = portParams.getFlowControl();
            if(flowcontrolType != null)
            	pureJavaPort.setFlowControlMode(flowcontrolType);            
            int flowControlMode = pureJavaPort.getFlowControlMode();
            logger.addLog("FLOW CONTROL TYPE : "+flowControlMode);                   

            // As with RXTX, the line is fixed at 8 data bits, 1 stop bit and no parity at the
            // configured speed.
            pureJavaPort.setSerialPortParams(portParams.getSpeed(), purejavacomm.SerialPort.DATABITS_8, purejavacomm.SerialPort.STOPBITS_1, purejavacomm.SerialPort.PARITY_NONE);
            pureJavaPort.setRTS(portParams.isRts());

            inputStream = pureJavaPort.getInputStream();
            outputStream = pureJavaPort.getOutputStream();
            
            StringBuilder sb = new StringBuilder();
			sb.append("PUREJAVA : forceDTR : ").append(portParams.isForceDtr());
			sb.append(" RecvTimeout ").append(pureJavaPort.getReceiveTimeout());
			sb.append(" FLOW ").append(pureJavaPort.getFlowControlMode());
			sb.append(" baudrate ").append(pureJavaPort.getBaudRate());
			sb.append(" databits ").append(pureJavaPort.getDataBits());
			sb.append(" parity ").append(pureJavaPort.getParity());
			sb.append(" RTS ").append(pureJavaPort.isRTS());
			sb.append(" CTS ").append(pureJavaPort.isCTS());
			sb.append(" CD ").append(pureJavaPort.isCD());
			sb.append(" DSR ").append(pureJavaPort.isDSR());
			sb.append(" DTR ").append(pureJavaPort.isDTR());
			sb.append(" RI ").append(pureJavaPort.isRI());   
			sb.append(" QueueInSize : ").append(pureJavaPort.getInputBufferSize());
			sb.append(" QueueOutSize : ").append(pureJavaPort.getOutputBufferSize());
			String str = sb.toString();
			System.out.println( str);
			Logger.logInfo(this, str);
			ok = true;
        } catch (purejavacomm.PortInUseException e) {
            Logger.logException(this, e);
            DialogUtils.errorDialog(GuiUtils.currentFrame,driverName+": port ocupat : \""+portName+"\" .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai tarziu, SAU restart",LangRoAll.nuPotContinua);
            if(pureJavaPort != null)
            	pureJavaPort.close();
        } catch (purejavacomm.UnsupportedCommOperationException e) {
            Logger.logException(this, e);
            if(pureJavaPort != null)
            	pureJavaPort.close();
        } catch (IOException e) {
            Logger.logException(this, e);
            if(pureJavaPort != null)
            	pureJavaPort.close();
        } 
        return ok;

    }
   
    // for Feedback
    public String getFeedback(String orderId) {
        // For order "A1" stored with Z 3 and receipt 57, the result is "A1|3|57|" followed by the
        // explain text; an unknown order gives "A1|NOT_FOUND". getCasaExplain must be non-null for
        // a found entry.
        String ret = null;
        Bon bon = feedbackList.getByIdentifier(orderId);
        if(bon != null){
            ret = orderId+"|"+bon.getCasaZ()+"|"+bon.getCasaBon()+"|"+bon.getCasaExplain().toString();
        } else {
            ret = orderId+"|NOT_FOUND";
        }
        return ret;
    }
    // for Feedback
    public void clearFeedbackFile() {
        // Empties the feedback list and rewrites its file, so the entries are gone after a restart
        // too.
        this.feedbackList.clear();
    }

    @Override
    public boolean licenceDriver(String serieFiscala) {
        // Returns true as soon as the fiscal series has been passed to the interface; the result
        // of that call is not checked.
        if(serialNumberInterface != null){
            serialNumberInterface.licenseBySerieFiscala(serieFiscala);
            return true;
        } else {
            Logger.logWarning(this, "serialNumberInterface IS NULL");
            return false;
        }
    }

    public void setSerialNumberInterface(EcrSerialNumberReadInterface serialNumberInterface) {
        this.serialNumberInterface = serialNumberInterface;
    }
	
}
