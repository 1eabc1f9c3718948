/*
 * Writes command frames to an output stream and logs each frame in hex. Logging goes to the given
 * EcrLogger, or to the static Logger when none is set.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.IOException;
import java.io.OutputStream;

import ro.ixsanix.utils.TextUtils;
import ro.prinezo.utils.noarch.Logger;

public class Writer {

	/** Stream the frames are written to. */
	private OutputStream stream = null;

	/**
	 * May be null; every log call then falls back to the static Logger.
	 */
	private EcrLogger ecrLogger;
	public void setEcrLogger(EcrLogger ecrLogger)
	{
		this.ecrLogger = ecrLogger;
	}

    public Writer(OutputStream stream, EcrLogger ecrLogger) {
        this.stream = stream;
		this.ecrLogger = ecrLogger;
    }

    public Writer(OutputStream stream) {
        this(stream,null);
    }

	/**
	 * A null frame is not written, but the stream is still flushed. An IOException is logged and
	 * returned as false. Both methods are synchronized on the Writer, so frames sent through one
	 * Writer do not interleave.
	 */
	public synchronized boolean writetoport(byte[] frame) {
		try {
			if (frame != null) {
				stream.write(frame);
				byte a[] = frame;
				String str = TextUtils.getHexString(a, true);
				if (ecrLogger == null)
					Logger.logDebugVerbose(this, "WRITING: [" + str + "]");
				else
					ecrLogger.logDebugVerbose(this, "WRITING: [" + str + "]");

			}
			stream.flush();
			return true;
		} catch (IOException e) {
			logIoWriteException();
			return false;
		}
	}

	public synchronized boolean flush() {
		try {
			stream.flush();
			return true;
		} catch (IOException e) {
			logIoWriteException();
			return false;
		}
	}

	/**
	 * With an EcrLogger the message is logged at verbose level, otherwise as a warning.
	 */
	private void logIoWriteException() {
		if (ecrLogger == null)
			Logger.logWarning(this, ">>>>>>>>>>>>>>>>>>>>> I/O WRITE EXCEPTION <<<<<<<<<<<<<<<<<<<<");
		else
			ecrLogger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>> I/O WRITE EXCEPTION <<<<<<<<<<<<<<<<<<<<");
	}
}
