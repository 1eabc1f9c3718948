package ro.ixsanix.ecr;

/**
 * Maps the payment type of an XML receipt to the register's own payment code.
 */
public interface GenericXmlHandlerInterface {

	public String getEcrPaymentCode(String paymentCode);
}
