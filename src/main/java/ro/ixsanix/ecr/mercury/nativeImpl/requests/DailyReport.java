/*
 * Request that prints a report of a chosen kind, sending only that kind's byte as data.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.requests;

import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Request;
import ro.ixsanix.ecr.mercury.nativeImpl.bons.ReportType;

public final class DailyReport extends Request {

	private ReportType type;

	public DailyReport(ReportType type) {
		super(CMD_ENUM.DAILY_REPORT_AND_PERIODIC_REPORT);
		// A null type falls back to DAILY_Z, so buildDataBytes never meets a null type.
		this.type = type == null ? ReportType.DAILY_Z : type;
	}

	public DailyReport() {
		this(ReportType.DAILY_Z);
	}

	/**
	 * The data is exactly one byte, the type's id; for example PERIODIC_X yields the single byte
	 * 0x39.
	 */
	protected final byte[] buildDataBytes() {
		final byte[] data = new byte[1];
		data[0] = this.type.getId();
		return data;
	}

}
