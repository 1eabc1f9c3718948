/*
 * Lists the report kinds, each carrying the single byte that DailyReport sends as its whole data
 * field.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.bons;

public enum ReportType {

	DAILY_Z((byte)0x30), DAILY_X((byte)0x32), PERIODIC_Z((byte)0x38), PERIODIC_X((byte)0x39),
	PRINT_ELECTRONIC_JOURNAL_WHEN_FULL((byte)0x35);

	private byte id;

	private ReportType(final byte id) {
		this.id = id;
	}

	public final byte getId() {
		return this.id;
	}

}
