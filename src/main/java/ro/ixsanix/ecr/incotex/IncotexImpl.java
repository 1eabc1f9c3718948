/*
 * Worker thread that opens the link to the register and runs the inherited startWork over the inS
 * and outS streams. portName is either a serial port name or "tcp=host=port". Each pass connects,
 * runs startWork, closes the link, waits 5 seconds and starts over. An unknown or undefined serial
 * port shows an error dialog and ends the thread. A badly formed TCP setting ends the process.
 */
package ro.ixsanix.ecr.incotex;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import purejavacomm.CommPortIdentifier;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;

import ro.ixsanix.ecr.datecs.nativeImpl.PortSettingsPureJava;
import ro.ixsanix.ecr.incotex.noarch.IncotexNoarchImpl;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.ixsanix.utils.tricky.NonPrintedBonInterface;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class IncotexImpl extends IncotexNoarchImpl {
    private String portName;
    
    public IncotexImpl(String portName) {
        super();
        this.portName = portName;
    }
    
    @Override
    public void run() {
        String ecr = "incotex";
        SerialPort port = null;
        // With an undefined port name, only a dialog is shown and the thread ends without trying
        // to connect.
        if (Validators.correctString(portName)) {
            while (true) {
                boolean gasit = false;
                CommPortIdentifier portId = null;
                Socket s = null;
                Logger.logInfo(this, "initializing port: " + portName);
                try {
                    // A name starting with "tcp" selects a socket. Any other name is looked up
                    // among the serial ports.
                    if (!portName.startsWith("tcp")) {
                        Enumeration en = CommPortIdentifier.getPortIdentifiers();
                        while (en.hasMoreElements()) {
                            portId = (CommPortIdentifier) en.nextElement();
                            String existingPort = portName;
                            existingPort = existingPort.replace("/dev/", "");
                            // A port matches when its name equals the configured name, with or
                            // without "/dev/", ignoring case.
                            if (portId.getName().equalsIgnoreCase(portName) || portId.getName().equalsIgnoreCase(existingPort)) {
                                Logger.logInfo(this, "Found port: " + portName);
                                gasit = true;
                                break;
                            }
                        }
                        if (!gasit) {
                            Logger.logInfo(this, "Port incorect: " + portName);
                            DialogUtils.errorDialog(GuiUtils.currentFrame, ecr + ": port incorect : \"" + portName + "\". Corectati si reporniti !!", LangRoAll.nuPotContinua);
                            // An unknown port ends the thread for good. The dialog asks for a
                            // correction and a restart.
                            return;
                        }
                        PortSettingsPureJava ps = new PortSettingsPureJava();
                        ps.setName(portName);
                        ps.setSpeed(9600);
                        ps.setDataBits(8);
                        ps.setStopBits(1);
                        ps.setPariry(SerialPort.PARITY_NONE);
                        Logger.logInfo(this, ">>>>> Opening port: " + portName);
                        // Opens the port under the owner name "incotex" and waits up to 2000 ms
                        // for it.
                        port = (SerialPort) portId.open(ecr, 2000);
                        inS = port.getInputStream();
                        outS = port.getOutputStream();
                        // The line is set to 9600 baud, 8 data bits, 1 stop bit and no parity,
                        // after the streams have been obtained.
                        port.setSerialPortParams(ps.getSpeed(), ps.getDataBits(), ps.getStopBits(), ps.getPariry());
                        Logger.logInfo(this, "Setari port serial DUPA setParams : " + "baudRate=" + port.getBaudRate() + " dataBits=" + port.getDataBits() + " stopBits="
                                + port.getStopBits() + " parity=" + port.getParity());
                    } else {
                        // format: tcp=<host>=<port>
                        Vector vect = UtilsNoarch.splitString(portName, '=');
                        if (vect.size() < 3 || !Validators.correctString((String) vect.get(1)) || !Validators.correctInteger((String) vect.get(2))) {
                            Logger.logError(this, "Configurare incorecta . Eroare fatala!!");
                            UtilsNoarch.systemExit();
                        }
                        String ip = (String) vect.get(1);
                        int intport = Integer.parseInt((String) vect.get(2));
                        s = new Socket();
                        s.connect(new InetSocketAddress(ip, intport));
                        inS = s.getInputStream();
                        outS = s.getOutputStream();
                    }
                    // startWork carries on the exchange over inS and outS. When it returns or
                    // throws, the finally block closes the link and the loop reconnects.
                    startWork();
                } catch (PortInUseException e) {
                    // A busy port shows a dialog, but the loop still retries after the pause.
                    DialogUtils.errorDialog(GuiUtils.currentFrame, ecr + ": port ocupat : \"" + portName + "\"", LangRoAll.nuPotContinua);
                } catch (Exception e) {
                    Logger.logError(this, e);
                    e.printStackTrace();
                } catch (Throwable e) {
                    Logger.logError(this, "Eroare: " + e);
                    e.printStackTrace();
                } finally {
                    // Both the serial port and the socket are closed, so each pass opens a fresh
                    // link.
                    if (port != null) port.close();
                    if (s != null) try { s.close(); } catch (Exception ex) { }
                    Logger.logInfo(this, "Am inchis portul: " + portName);
                }
                try {
                    // A 5-second pause comes between reconnect attempts. An interrupt is ignored
                    // and the loop goes on.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            }
        } else {
            DialogUtils.errorDialog(GuiUtils.currentFrame, ecr + ": port nedefinit. Corectati si reporniti !!", LangRoAll.nuPotContinua);
        }
    }
    
    public void deleteNonPrintedBons(NonPrintedBonInterface inter) {
        // Every queued message is cleared, whatever inter holds.
        outQueue.clear();
    }
}
