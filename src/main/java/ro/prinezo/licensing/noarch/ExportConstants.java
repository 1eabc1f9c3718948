package ro.prinezo.licensing.noarch;

import java.text.SimpleDateFormat;

public class ExportConstants {

	/** Formatul datelor din licente, acelasi pe care il citeste LicensingJsonHandler. */
	public static final SimpleDateFormat DATE_FORMAT = ExportUtils.DATE_FORMAT;
}
