package ro.prinezo.drivers.datecs.gen3.noarch;

public class Enums {

	/**
	 * Payment kinds that Utils.selectPayMode maps to the register's payment codes.
	 */
	public enum tipPlata {
		CreditCard, DebitCard, Check, Voucher, Coupon;

		public String getName() {
			return name();
		}
	}
}
