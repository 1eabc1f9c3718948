package ro.ixsanix.ecr;

import java.util.Map;
import java.util.Vector;

import ro.ixsanix.ecr.datecs.nativeImpl.BonValidator.ERROR_FUNCTION;
import ro.ixsanix.ecr.datecs.nativeImpl.BonValidator.ERROR_TYPE;

/**
 * Receives the result of BonValidator.checkForErrors for one receipt: the errors by line, the
 * receipt text, the fiscal serial, the receipt id and the errors of the whole receipt.
 */
public interface BonValidatorResponseInterface {

	public void processErrors(Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> errorsMap, String text1,
			String text2, String fileName, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> globalErrors);
}
