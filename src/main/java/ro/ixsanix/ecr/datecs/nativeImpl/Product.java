/*
 * Serializable queue item for the register: the raw command bytes plus a name, price, quantity,
 * percent and source text, together with per-item delivery state made of an error count, a
 * last-command flag and sent and confirmed flags. The first constructor makes a priced item of
 * type PRODUCT. The other two take a type, set an empty name and quantity 1 and leave the price at
 * 0, and one of them also stores a percent. toString returns the source text.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.Serializable;

import ro.prinezo.utils.noarch.Logger;

public class Product implements  Serializable, Cloneable{
	
	/**
	 * With a fixed serialVersionUID, stored instances stay readable by Java serialization as long
	 * as the fields stay compatible.
	 */
	public static final long serialVersionUID = 5315623375743308372L;
	private byte[] rawMessage;
    private String Name;
    private double Price;
    private double Quantity;
    private MessageTypes itemType;
    private double percent;
    private String source;
	private int errCount;
	private boolean lastCommand;

	private boolean sentToEcr;
	private boolean confirmedByEcr;

	/**
	 * Leaves percent at 0.
	 */
	public Product(byte[] rawMessage, String itemName, double itemPrice, double itemQuantity, String source){
        this.rawMessage = rawMessage;
        this.Name = itemName;
        this.Price = itemPrice;
        this.Quantity = itemQuantity;
        this.itemType = MessageTypes.PRODUCT;
        this.source = source;
	}
	public Product(byte[] rawMessage, double percent, MessageTypes itemType, String source){
		this.rawMessage = rawMessage;
		this.percent = percent;
		this.Name = "";
		this.Quantity = 1;
		this.itemType = itemType;
		this.source = source;
	}
	public Product(byte[] rawMessage, MessageTypes itemType, String source){
		this.rawMessage = rawMessage;
		this.Name = "";
		this.Quantity = 1;
		this.itemType = itemType;
		this.source = source;
	}
    public String getItemName() {
        return Name;
    }
    public double getItemPrice() {
        return Price;
    }
    public void setItemPrice(double price){
        this.Price = price;
    }
    public double getItemQuantity() {
        return Quantity;
    }
    public MessageTypes getItemType() {
        return itemType;
    }
    public byte[] getRawMessage(){
        return rawMessage;
    }
	public double getPercent() {
		return percent;
	}
	public String getSource() {
		return source;
	}
    @Override
    public String toString(){
    	return source;
    }
	/**
	 * The byte array is copied so the clone's raw message is independent; the other fields,
	 * delivery flags included, are copied as they are. rawMessage must be non-null, or
	 * NullPointerException escapes. Null is returned only if CloneNotSupportedException is thrown.
	 */
	@Override
	protected Product clone(){
        Product ret = null;
        try {
            ret = (Product)super.clone();
            ret.rawMessage = rawMessage.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logException(this, e);
        }
        return ret;
    }
	public int getErrCount() {
		return errCount;
	}
	public void resetErrCount() {
		this.errCount = 0;
	}
	public void increaseErrCount() {
		this.errCount = (this.errCount + 1);
	}
	
	public boolean isLastCommand() {
		return lastCommand;
	}
	public void setLastCommand(boolean lastCommand) {
		this.lastCommand = lastCommand;
	}
	
	public boolean isSentToEcr() {
		return sentToEcr;
	}
	public void setSentToEcr(boolean sentToEcr) {
		this.sentToEcr = sentToEcr;
	}

	public boolean isConfirmedByEcr() {
		return confirmedByEcr;
	}
	public void setConfirmedByEcr(boolean confirmedByEcr) {
		this.confirmedByEcr = confirmedByEcr;
	}
}
