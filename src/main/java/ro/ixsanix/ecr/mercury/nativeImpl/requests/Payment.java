/*
 * Request that registers a payment, with an optional comment, a payment type letter and an amount
 * kept both as a number and as two-decimal text. Double.MAX_VALUE as the amount means no amount is
 * sent; the no-argument constructor uses it and toString shows it as ALL.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.requests;

import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Request;
import ro.ixsanix.utils.Utils;

public final class Payment extends Request {

	public static enum PAYMENT_TYPE {
		/**
		 * Each payment type is sent as the single ASCII byte of its letter.
		 */
		CASH('P'), CC('N'), CHECK('C'), CARD('D'), COUPON('B');

		private byte id;
		private PAYMENT_TYPE(final char id) {
			this.id = (byte)id;
		}

		public final byte getId() {
			return this.id;
		}

	}

	private String comment;
	private PAYMENT_TYPE paymentType;

	/** Amount value - String representation */
	private String amount;

	/** Amount value - double */
	private double amountFloat;


	public Payment(final double amount, final PAYMENT_TYPE paymentType,
		final String comment)
	{
		super(CMD_ENUM.PAYMENT);
		// A null comment becomes empty and is then left out of the data; longer comments are cut
		// to 28 characters.
		this.comment = comment == null ? "" : (comment.length() > 28 ? comment.substring(0, 28) : comment);
		// A null payment type becomes CASH.
		this.paymentType = paymentType == null ? PAYMENT_TYPE.CASH : paymentType;
		this.setAmount(amount);
	}


	public final void setAmount(final double value) {
        // Negative amounts become 0; the text form comes from the clamped value, so both fields
        // always agree.
        final double amountVrd = value < 0.0d ? 0.0d : value;
        this.amountFloat = amountVrd;
		this.amount = Utils.getString2DecimalsNoTrunc( amountVrd );
	}

	public Payment(final double amount, final PAYMENT_TYPE paymentType) {
		this(amount, paymentType, null);
	}

	public Payment(double amount) {
		this(amount, null);
	}

	public Payment() {
        this( Double.MAX_VALUE );
	}







	/**
	 * Layout is optional LF plus comment, then TAB, then the type byte and amount text only when
	 * an amount was given. Example: no comment and a 5-character amount string give 0 + 1 + 6 = 7
	 * bytes: TAB at 0, type at 1, amount 2 to 6. With the Double.MAX_VALUE amount and no comment
	 * the data is the TAB alone.
	 */
	protected final byte[] buildDataBytes() {
		final byte[] data = new byte[ (this.comment.length()==0 ? 0 : (1+comment.length()))
			+ (1) + (this.amountFloat == Double.MAX_VALUE ? 0 : (1+this.amount.length()) )  ];
		int lastFilledPos = -1;

		if (comment.length() > 0) {
			data[ 0 ] = (byte)0xA;
			BinaryUtils.copyAsciiBytes(
				this.comment, 0, data, 1, this.comment.length());
			lastFilledPos = 1+(comment.length()-1);
		}

		data[ ++lastFilledPos ] = (byte)0x9;

		// Same test as the size calculation, so the type byte is sent only together with an
		// amount.
		if (this.amountFloat != Double.MAX_VALUE) {
			data[ ++lastFilledPos ] = this.paymentType.getId();
			BinaryUtils.copyAsciiBytes(this.amount, 0, data, ++lastFilledPos, this.amount.length());
		}

		return data;
	}



	public final double getAmount() {
		return this.amountFloat;
	}








	public String toString() {
		return "\n\t\t" + this.getClass().getSimpleName() + " {" +
				" paymentType=" + paymentType +
				", amount='" + (this.amountFloat == Double.MAX_VALUE ? "ALL" : amount) + '\'' +
				", comment='" + comment + '\'' +
				" }";
	}

}
