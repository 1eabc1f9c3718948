/*
 * Describes a report print job whose kind defaults to DAILY_Z when no type or a null type is
 * given.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.bons;

import ro.ixsanix.ecr.EcrReceipt;

public final class MercuryReport extends EcrReceipt {

	private ReportType type;

	public MercuryReport(final ReportType type) {
		super();
		this.type = type == null ? ReportType.DAILY_Z : type;
	}

	public MercuryReport() {
		this(null);
	}

	public final ReportType getType() {
		return this.type;
	}

}
