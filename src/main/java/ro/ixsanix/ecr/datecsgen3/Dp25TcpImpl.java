/*
 * Reaches the same register over TCP instead of a serial port, reusing all of the serial class
 * except how the connection is opened. The constructor passes a null speed, so the inherited
 * default speed is left unchanged. restartSocket reads the host and port from the configured port
 * name and hands the socket streams to the protocol thread.
 */
package ro.ixsanix.ecr.datecsgen3;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import ro.ixsanix.utils.gui.Validators;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Dp25TcpImpl extends Dp25SerialImpl{
	private Socket socket;
	public Dp25TcpImpl(String portName, UserNotifiyInterface ul, int ecrId) {
		super(portName,null, ul, ecrId);
	}
	@Override
    public boolean restartSocket() {
		try {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ex) {
				}	
				
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				
			}
			socket = null;
			// The port name holds '='-separated fields: "tcp=printerhost=9100" gives host
			// "printerhost" and port 9100, and any field after the third is ignored.
			Vector<String> vec = UtilsNoarch.splitString(portName,'=');
			
			// A malformed setting ends the application instead of returning false.
			if (vec.size() < 3 || !Validators.correctString(vec.get(1)) || ! Validators.correctInteger(vec.get(2))){
				Logger.logError(this, "Configurare incorecta . Eroare fatala!!");
				UtilsNoarch.systemExit();
			}
			String hostToConnectTo = vec.get(1);
			int port = Integer.parseInt(vec.get(2));
			socket = new Socket();
			InetSocketAddress socketAddresContract;
			socketAddresContract = new InetSocketAddress(hostToConnectTo, port);
			// Connects with no connect timeout; the 10 s timeout set next applies only to reads.
			socket.connect(socketAddresContract);			
			socket.setSoTimeout(10000);
			
			inputStream = socket.getInputStream();
		    outputStream = socket.getOutputStream();
			return true;
		} catch (IOException e) {
			Logger.logException(this, e);
			if (socket != null ) {							
				try {
					socket.close();
				} catch (IOException ex) {
				}		
			}
		}
		return false;
    }
}
