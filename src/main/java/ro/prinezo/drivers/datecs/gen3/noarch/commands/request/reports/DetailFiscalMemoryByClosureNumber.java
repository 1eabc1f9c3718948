package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports;

/**
 * The detailed fiscal memory report between two closure numbers: the short report's layout under
 * code 0x49.
 */
public class DetailFiscalMemoryByClosureNumber extends ShortFiscalMemoryByClosureNumber {

	public DetailFiscalMemoryByClosureNumber(int start, int end) {
		super(start, end);
		CMD = 0X49;
	}
}
