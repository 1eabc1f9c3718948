/*
 * Lists the kinds of items sent to the register, each printing its own label via toString (e.g.
 * ADAOS gives "majorare"). MP55Impl checks for PRODUCT to decide whether to verify totals.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.Serializable;

public enum MessageTypes implements Serializable {
	TOTAL("TOTAL"),
	DISCOUNT("reducere"),
	ADAOS("majorare"),
	PRODUCT(""),
	BLOCARE_TASTATURA("BLOCARE TASTATURA"),
	DEBLOCARE_TASTATURA("DEBLOCARE TASTATURA"),
	COMMENTS("comentariu"),
	/**	functie Z CU GOLIRE 
	 */ ZGOLIRE("Z-GOLIRE"),
	X("X"),
	/** 	NUMERAR_SERTAR  */
	SERTAR("NUMERAR DIN SERTAR"),
	COPIE("COPIE");

	private String name;

	MessageTypes(String eventName) {
		this.name = eventName;
	}

	public final String toString() {
		return name;
	}
}
