package ro.prinezo.licensing.noarch;

/**
 * Numele microsheet-urilor si ale atributelor unei cereri de licenta, asa cum le scrie
 * ExportLicense si le citesc LicensingJsonHandler si EcrLicensePanel.
 */
public class ExportEnums {

	public enum LicenseMicrosheet {
		Licenta_App, Licenta_Attr_Comune, Licenta_Module, DateContact
	}

	public enum Licenta_App {
		hdd_id, sequence, data_expirare, main_version, name, tip_aplicatie
	}

	public enum Licenta_Attr_Comune {
		brand, societate, cui
	}

	public enum Licenta_Module {
		nume, exclude
	}

	public enum DateContact {
		tip, valoare
	}

	public enum DateContact_Tip {
		Email, Tel
	}
}
