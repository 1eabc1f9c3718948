/*
 * Abstract base for reading register responses: subclasses implement dataArrived, read, clear and
 * queueSize, working on the shared 8192-byte message buffer, the 4096-byte read buffer,
 * currentPosition and a Crc instance. Logging goes to ecrLogger once set, and otherwise to the
 * static Logger, which records exceptions only as warning text. fireEvent does nothing unless a
 * subclass overrides it.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.IOException;
import java.io.InputStream;

import ro.prinezo.utils.noarch.Logger;

public abstract class Reader {

	protected final Crc crcCalculator = new Crc();
	protected byte[] currentMessage = new byte[8192];
	protected byte[] buffer = new byte[4096];
	protected int currentPosition = 0;
	protected InputStream input; 
	protected SerialPortWrapper port;
	protected EcrLogger ecrLogger;
	protected Listener listener;

	public Reader(InputStream input, SerialPortWrapper port){
		this.input = input;
		this.port = port;
	}

	public final void setEcrLogger(EcrLogger ecrLogger) {
		this.ecrLogger = ecrLogger;
	}
	public final void logDebug(String msg){
		if(ecrLogger == null)
			Logger.logDebug(this, msg);
		else 
			ecrLogger.logDebug(this, msg);
	}
	public final void logException(Exception ex) {
		if(ecrLogger == null)
			Logger.logWarning(this, ex.toString());
		else 
			ecrLogger.logException(this, ex);
	}	
	protected abstract void dataArrived(byte[] data, int from, int len);
	
	protected void fireEvent(EventType type) {
		// nothing
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public abstract ArrivedMessage read(int customTimeOut) throws IOException, Exception;

	public abstract void clear();

	public abstract int queueSize();
	
}
