package eu.memshare.filetransfer;

/** Stand-in (see MemshareClient): progress of a file transfer. */
public interface FileTransferStatusListener {
	void bytesReceived(long done, long total);

	void interrupted();

	void completed();

	void error(String message);
}
