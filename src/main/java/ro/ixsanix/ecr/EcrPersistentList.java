package ro.ixsanix.ecr;

import java.util.List;
import java.util.Vector;

import ro.ixsanix.utils.tricky.NonPrintedBonInterface;

/**
 * A receipt queue mirrored to persistentFile through ConfigUtils after every change.
 */
public class EcrPersistentList {

	protected String persistentFile;

	private List<EcrReceipt> listInternal;

	public EcrPersistentList(String persistentFile) {

		if (persistentFile == null) {
			throw new NullPointerException();
		}

		this.persistentFile = persistentFile;

		listInternal = ConfigUtils.getDataFor(this.persistentFile);
	}

	/**
	 * Blocks, polling every 50 ms, until the list is non-empty, or returns null if the waiting
	 * thread is interrupted (the interrupt status is kept). It returns the head without
	 * removing it, so until selled is called the same receipt comes back.
	 */
	public final EcrReceipt next() {
		EcrReceipt element;

		// wait until a receipt is available
		while ((element = peekHead()) == null) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException t) {
				// keep the interrupt status and stop waiting
				Thread.currentThread().interrupt();
				return null;
			}
		}

		return element;
	}

	private synchronized EcrReceipt peekHead() {
		return listInternal.size() > 0 ? listInternal.get(0) : null;
	}

	public final synchronized void addReceipt(EcrReceipt bon) {
		if (bon != null) {
			listInternal.add(bon);

			update();
		}
	}

	/**
	 * Removal goes through EcrReceipt.equals, which compares by UUID.
	 */
	public final synchronized void selled(EcrReceipt obj) {
		listInternal.remove(obj);

		update();
	}

	public final synchronized void update() {
		ConfigUtils.setDataFor(listInternal, persistentFile);
	}

	public final int size() {
		return listInternal.size();
	}

	public String toStringOld() {
		return super.toString();
	}

	public String toString() {
		StringBuilder resultBuffer = new StringBuilder();

		for (Object currentString : listInternal) {
			resultBuffer.append(currentString);
		}

		return resultBuffer.toString();
	}

	/**
	 * Only receipts with idOrder > 0 reach the interface. Those it accepts are removed, then the
	 * list is saved once.
	 */
	public synchronized void deleteNonPrintedBons(
			NonPrintedBonInterface nonPrintedBonInterface) {
		Vector toDelete = new Vector();

		for (int i = 0; i < listInternal.size(); i++) {
			EcrReceipt currentEcrReceipt = listInternal.get(i);

			int currentIdOrder = currentEcrReceipt.getIdOrder();

			if (currentIdOrder > 0) {
				if (nonPrintedBonInterface
						.processNonPrintedBon(currentIdOrder)) {
					toDelete.add(currentEcrReceipt);
				}
			}
		}

		for (int i = 0; i < toDelete.size(); i++) {
			EcrReceipt eCurrentReceipt = (EcrReceipt) toDelete.elementAt(i);

			listInternal.remove(eCurrentReceipt);
		}

		// do an update
		ConfigUtils.setDataFor(listInternal, persistentFile);
	}
}
