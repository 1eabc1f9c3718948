/*
 * Request that prints a subtotal, with an optional percent clamped to about plus or minus 99.99.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.requests;

import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Request;
import ro.ixsanix.utils.Utils;

public final class Subtotal extends Request {

	private double percent = 0.0d;

	public Subtotal(final double percent) {
		super(CMD_ENUM.SUBTOTAL);
		// Zero is kept as is; positive values are capped at 99.99 and negative ones floored at
		// -99.99, written as float constants.
		this.percent = percent == 0.0d ? 0.0d : (percent > 0.0d ?
				Math.min( percent, 99.99f) : Math.max( percent, -99.99f));
	}

	/**
	 * Data is always the two characters "00", a comma and the percent text, so a zero percent is
	 * still sent, unlike in FiscalSale.
	 */
	protected final byte[] buildDataBytes() {
		final String percentValToTransmit = Utils.getString2DecimalsNoTrunc(
				this.percent);
		final byte[] data = new byte[ 1+1+1+percentValToTransmit.length() ];
		data[ 0 ] = (byte)0x30; //0
		data[ 1 ] = (byte)0x30; //0
		data[ 2 ] = (byte)0x2C; //,
		BinaryUtils.copyAsciiBytes(percentValToTransmit, 0, data, 3, percentValToTransmit.length());
		return data;
	}

}
