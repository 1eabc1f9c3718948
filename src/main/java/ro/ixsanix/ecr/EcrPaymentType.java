/*
 * Payment kinds per register family, each with its one-character code and a permiteRest flag.
 * Codes repeat across families ('0' is cash for MP55, MP55B and DP25), so a code identifies a
 * payment only together with its family.
 */
package ro.ixsanix.ecr;

public enum EcrPaymentType {
	
	//MP55 and MP55B
	MP55_CASH		('0',true),
	MP55_CEC		('1',true),
	MP55_CARD		('2',true),
	MP55_TICKET		('3',false),
	
	//MP55B
	MP55B_CASH		('0',true),
	MP55B_CARD		('1',true),
	MP55B_TICKET	('2',true),
	
	//DP25
	DP25_CASH		('0',true),
	DP25_CARD		('1',false),
	DP25_CARD_NATIVE('N',false),
	DP25_CEC		('2',false),
	DP25_CREDIT		('3',false),
	DP25_TICHET		('5',false),
	DP25_CUPON		('6',false),
	;
	
	private char code;
	private boolean permiteRest;
	
	private EcrPaymentType (char code, boolean permiteRest) {
		this.code = code;
		this.permiteRest = permiteRest;
	}

	public final char getCode() {
		return code;
	}

	public final boolean isPermiteRest() {
		return permiteRest;
	}
	
	
}
