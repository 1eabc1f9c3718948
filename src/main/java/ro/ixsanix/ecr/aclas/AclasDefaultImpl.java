/*
 * Connects an Aclas cash register over a serial port or TCP and supplies the platform hooks that
 * the AclasImpl base class needs: logging, dialogs, connection reporting to EcrLogic and the
 * persistent receipt list. The connect methods fill the inherited inS and outS streams, which the
 * base class then uses. The socket or serial port kept here is what the matching close method
 * releases. The inherited portName is read as a device name by connectSerial and as an
 * '='-separated spec by connectTCP.
 */
package ro.ixsanix.ecr.aclas;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import purejavacomm.CommPortIdentifier;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.aclas.noarch.AclasImpl;
import ro.ixsanix.ecr.aclas.noarch.AclasPersistentList;
import ro.ixsanix.ecr.datecs.nativeImpl.PortSettingsPureJava;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.ixsanix.utils.tricky.NonPrintedBonInterface;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class AclasDefaultImpl extends AclasImpl {

    /**
     * Set only by connectTCP, and null until a TCP connection is attempted.
     */
    private Socket socket;
    /**
     * Reset to null at the start of each connectSerial call and set once the port opens, so
     * closeSerialPort skips a port that never opened.
     */
    private SerialPort serialPort;

    public AclasDefaultImpl(String portName) {
        super(portName);
    }

    @Override
    protected void logException(Exception ex) {
        Logger.logException(this, ex);
    }

    @Override
    protected void logError(AclasImpl aclasImpl, Object error) {
        // The aclasImpl argument is ignored and the entry is logged under this instance. The error
        // must be non-null, because toString is called on it.
        Logger.logError(this, error.toString());
    }

    @Override
    protected AclasPersistentList getPersistentList() {
        // A new list is built on every call, with 0 passed as howMuchToKeep.
        return new AclasPersistentListDefaultImpl(0);
    }

    @Override
    protected void ecrConnected(boolean connected) {
        EcrLogic.getInstance().ecrConnected(connected);
    }

    @Override
    protected boolean connectSerial() throws IOException {
        try {
            boolean found = false;
            CommPortIdentifier comm = null;
            // Cleared first so that a failed attempt leaves no stale port for closeSerialPort to
            // close.
            serialPort = null;
            Enumeration pList = CommPortIdentifier.getPortIdentifiers();
            // Both forms of the name are accepted, ignoring case: "/dev/ttyS0" and "ttyS0" both
            // match an identifier named ttyS0.
            String portAsTtyS0 = portName.replace("/dev/", "");
            while (pList.hasMoreElements()) {
                comm = (CommPortIdentifier) pList.nextElement();
                String ttyS = comm.getName();
                if (ttyS.equalsIgnoreCase(portName) || ttyS.equalsIgnoreCase(portAsTtyS0)) {
                    Logger.logDebug(this, "Found port: " + portName);
                    // comm keeps the matching identifier only because the loop breaks here;
                    // without the break it would end on the last port listed.
                    found = true;
                    break;
                }
            }

            if (!found) {
                // An unknown port is reported to the user and the method returns false without
                // trying to open anything.
                DialogUtils.errorDialog(GuiUtils.currentFrame,
                        "aclas: port incorect : \"" + portName + "\". Corectati si reporniti !!",
                        LangRoAll.nuPotContinua);
                return false;
            }

            // Fixed line settings are 9600 baud, 8 data bits, 1 stop bit and parity 0, which is no
            // parity in the comm API.
            PortSettingsPureJava portSettings = new PortSettingsPureJava();
            portSettings.setName(portName);
            portSettings.setSpeed(9600);
            portSettings.setDataBits(8);
            portSettings.setStopBits(1);
            portSettings.setPariry(0);

            // Registers "aclas" as the owner and waits at most 2000 ms for the port; a port that
            // stays busy ends in the PortInUseException handler below.
            serialPort = (SerialPort) comm.open("aclas", 2000);
            inS = serialPort.getInputStream();
            outS = serialPort.getOutputStream();
            // The streams are taken before the line parameters are set. If setting them throws
            // UnsupportedCommOperationException, the method returns false with inS and outS
            // already pointing at the opened port.
            serialPort.setSerialPortParams(
                    portSettings.getSpeed(),
                    portSettings.getDataBits(),
                    portSettings.getStopBits(),
                    portSettings.getPariry());

            return true;
        } catch (PortInUseException ex) {
            // A port held by another program shows a dialog, and the method then falls through to
            // return false.
            DialogUtils.errorDialog(GuiUtils.currentFrame,
                    "aclas: port ocupat : \"" + portName + "\""
                    + " .<br> Verificati ce aplicatii folosesc portul, SAU incercati mai "
                    + "tarziu, SAU restart", LangRoAll.nuPotContinua);
        } catch (UnsupportedCommOperationException ex) {
            Logger.logException(this, ex);
        }

        return false;
    }

    @Override
    protected boolean connectTCP() {
        try {
            // portName is expected as three '='-separated parts, with the host second and the port
            // third. For example, "tcp=ecrhost=5000" gives host ecrhost and port 5000.
            Vector tokens = UtilsNoarch.splitString(portName, '=');
            if (tokens.size() < 3 || !Validators.correctString((String) tokens.get(1))
                    || !Validators.correctInteger((String) tokens.get(2))) {
                // A malformed configuration is fatal: it is logged and UtilsNoarch.systemExit is
                // called.
                Logger.logError(this, "Configurare incorecta . Eroare fatala!!");
                UtilsNoarch.systemExit();
            }

            String ip = (String) tokens.get(1);
            int port = Integer.parseInt((String) tokens.get(2));

            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
            // connect with no timeout blocks until the connection succeeds or fails. Any
            // IOException, including one for an unresolvable host, makes the method return false.
            socket.connect(socketAddress);
            inS = socket.getInputStream();
            outS = socket.getOutputStream();
            return true;
        } catch (IOException ex) {
            Logger.logException(this, ex);
            return false;
        }
    }

    @Override
    protected void closeSocket() {
        // Close errors are ignored and the field still holds the closed socket afterwards.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {

            }
        }
    }

    @Override
    protected void closeSerialPort() {
        if (serialPort != null) {
            try {
                // Any exception from close is ignored, and serialPort is left pointing at the
                // closed port.
                serialPort.close();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void errorDialog(String message, String title) {
        DialogUtils.errorDialog(GuiUtils.currentFrame, message, title);
    }

    /**
     * Drops every queued item from the inherited outQueue; the inter argument is not used.
     */
    public void deleteNonPrintedBons(NonPrintedBonInterface inter) {
        outQueue.clear();
    }
}
