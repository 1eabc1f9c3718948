/*
 * Mutable holder for one payment: its amount, payment type, ecrMapping and default flag. No setter
 * checks its value, and toString shows suma and ecrMapping.
 */
package ro.ixsanix.ecr;

public class EcrPlata {

	private double suma;
	private String ecrMapping;
	private String tipPlata;
	private boolean defaultPlata;

	public EcrPlata() {
	}

	public boolean isDefault() {
		return defaultPlata;
	}

	public void setDefault(boolean defaultPlata) {
		this.defaultPlata = defaultPlata;
	}

	public String getTipPlata() {
		return tipPlata;
	}

	public void setTipPlata(String tipPlata) {
		this.tipPlata = tipPlata;
	}

	public double getSuma() {
		return suma;
	}

	public void setSuma(double suma) {
		this.suma = suma;
	}

	public String getEcrMapping() {
		return ecrMapping;
	}

	public void setEcrMapping(String ecrMapping) {
		this.ecrMapping = ecrMapping;
	}

	public String toString() {
		return "Suma : " + suma + " tipPlata : " + ecrMapping;
	}
}
