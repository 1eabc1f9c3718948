/*
 * Serializable base for receipts whose identity is a random UUID fixed at construction. equals and
 * hashCode use only that UUID and the exact class, so two receipts with the same content are not
 * equal, while a deserialized copy equals its original.
 */
package ro.ixsanix.ecr;

import java.io.Serializable;
import java.util.UUID;

/**
 * O clasa simpla prin care pastram structura bonului
 * 
 */
public class EcrReceipt
	implements Serializable
{
	public static final long serialVersionUID = -1111111111111111111L;

	private final UUID ID;

	protected int idOrder;

	public EcrReceipt() {
		ID = UUID.randomUUID();
		idOrder = -1;
	}
	
	/**
	 * @return -1 default
	 */
	public int getIdOrder()
	{
	    return idOrder;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (obj.getClass() != this.getClass())
		{
			return false;
		}

		EcrReceipt that = (EcrReceipt) obj;

		return this.ID.equals(that.ID);
	}

	@Override
	public final int hashCode()
	{
		return ID.hashCode();
	}
}
