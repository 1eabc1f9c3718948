package ro.ixsanix.ecr;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ro.prinezo.utils.noarch.Logger;

/**
 * Watches location (a folder, or a single file) and hands the path of every file found there to
 * the register's printNonFiscalBon, which moves it to the register. Starts itself; a file is
 * handed again only after it has gone and come back.
 */
public class NonFiscalReceiptPrintingThread extends Thread {

	private File location;
	private AbstractCashRegister ecr;
	private Set<String> handed = new HashSet<String>();

	public NonFiscalReceiptPrintingThread(String location, AbstractCashRegister ecr) {
		this.location = new File(location);
		this.ecr = ecr;
		setName("NonFiscalReceiptPrintingThread");
		setDaemon(true);
		start();
	}

	public void run() {
		while (true) {
			try {
				sleep(300);
			} catch (InterruptedException e) {
				//do nothing
			}
			try {
				File[] files = location.isDirectory() ? location.listFiles()
						: (location.isFile() ? new File[] { location } : new File[0]);
				Set<String> present = new HashSet<String>();
				for (File f : files) {
					if (!f.isFile()) {
						continue;
					}
					String path = f.getAbsolutePath();
					present.add(path);
					if (handed.add(path)) {
						ecr.printNonFiscalBon(path);
					}
				}
				handed.retainAll(present);
			} catch (Throwable t) {
				Logger.logError(this, t);
			}
		}
	}
}
