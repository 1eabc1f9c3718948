/*
 * Three prevalidation modes. toString returns each constant's text, so anywhere a constant is
 * turned into a string, that text appears instead of its name.
 */
package ro.ixsanix.ecr;

public enum EcrPrevalidareType {
	
	CORECTEAZA_BONURI_DACA_SE_POATE	("Incearca corectie"),
	REJECT_BONURI_ERONATE			("Refuza bonurile eronate"),
	FARA_PREVALIDARE				("Prevalidare dezactivata"), 
	;
	
	private String humanText; 
	
	private EcrPrevalidareType (String humanText) {
		this.humanText = humanText;
	}
	
	public final String toString () {
		return humanText;
	}

}
