/*
 * Two price modes, each fixing digit counts for price, payment and incarca values.
 * PRICE_DENOMINATED forces 0 for all three, PRICE_SELLTEXT_COMPATIBLE forces 2, and getText and
 * toString both return the descriptive text.
 */
package ro.ixsanix.ecr;

public enum EcrPriceType {
	PRICE_DENOMINATED					("Pretul este denominat", 0, 0, 0)
	, PRICE_SELLTEXT_COMPATIBLE			("Pretul nu e denominat (compatibilitate SellText)", 2, 2, 2)
	;

	private String text;
	private int priceForcedDigits;
	private int paymentForcedDigits;
	private int incarcaForcedDigits;
	
	/**
	 * Parameters come in price, payment, incarca order, and each is assigned to the field of the
	 * matching name.
	 */
	private EcrPriceType(String text, int priceForcedDigits, int paymentForcedDigits, int incarcaForcedDigits) {
		this.text = text;
		this.incarcaForcedDigits = incarcaForcedDigits;
		this.paymentForcedDigits = paymentForcedDigits;
		this.priceForcedDigits = priceForcedDigits;
	}
	
	public final int getIncarcaForcedDigits() {
		return incarcaForcedDigits;
	}


	public final int getPaymentForcedDigits() {
		return paymentForcedDigits;
	}


	public final int getPriceForcedDigits() {
		return priceForcedDigits;
	}


	public final String getText () {
		return text;
	}
	public final String toString () {
		return text;
	}

}
