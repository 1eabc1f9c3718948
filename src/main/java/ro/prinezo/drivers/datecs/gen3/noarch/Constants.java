package ro.prinezo.drivers.datecs.gen3.noarch;

public class Constants {

	/**
	 * The status bits of a reply, named msg&lt;status byte&gt;&lt;bit&gt;: msg20_NO_PAPER is bit 0 of
	 * the third status byte. Response sorts them into errors, warnings and infos.
	 */
	public enum ERROR_TYPE {
		msg00_SYNTAX_ERROR,
		msg01_INVALID_COMMAND_CODE,
		msg03_CUSTOMER_DISPLAY_ERROR,
		msg05_GENERAL_ERROR,
		msg10,
		msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE,
		msg16,
		msg20_NO_PAPER,
		msg22,
		msg23_FISCAL_RECEIPT_OPEN,
		msg24,
		msg25,
		msg41,
		msg42,
		msg43_FISCAL_MEMORY_NEAR_FULL,
		msg44_FISCAL_MEMORY_FULL,
		msg45,
		msg51,
		msg53,
		msg54
	}
}
