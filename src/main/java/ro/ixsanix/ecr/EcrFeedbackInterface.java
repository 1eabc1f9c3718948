package ro.ixsanix.ecr;

import ro.ixsanix.ecr.datecs.nativeImpl.MP55Impl;

/**
 * Told by a driver when a receipt has been printed (or refused).
 */
public interface EcrFeedbackInterface {

	public void bonFinished(int idBon, int nrBon, int numarZ, int total,
			MP55Impl.CASA_EXPLAIN_MESSAGES mesaj, String uniqueId, boolean realPrinting);
}
