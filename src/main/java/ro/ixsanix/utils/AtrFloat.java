package ro.ixsanix.utils;

public class AtrFloat {
	private double value;

	public double getValue() {
		return this.value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
