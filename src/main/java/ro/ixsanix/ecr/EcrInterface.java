package ro.ixsanix.ecr;

import ro.ixsanix.ecr.datecs.nativeImpl.Product;

/**
 * What a native driver asks of the user when the register is missing or a product fails.
 */
public interface EcrInterface {

	public boolean isErrorNotifications();

	public void setErrorNotifications(boolean errorNotifications);

	public int ecrNotPresent();

	public int failedPrint(Product product);

	public int ecrRemoved();

	public void ecrConnected();
}
