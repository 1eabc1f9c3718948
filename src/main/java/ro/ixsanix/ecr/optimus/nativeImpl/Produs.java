package ro.ixsanix.ecr.optimus.nativeImpl;

import java.io.Serializable;

import ro.ixsanix.utils.Utils;

/**
 * Line item of a receipt. Price and quantity are re-rounded on every set, including the sets done
 * by the constructors, so stored values always went through the formatting below.
 */
public class Produs implements Serializable{
	
	private String name;
	private double price;
	private double quantity;
	private double adaos;
	private char codTva;
	
	/**
	 * Constructor.
	 * @param name
	 * @param price
	 * @param quantity
	 * @param codTva
	 */
	public Produs(String name, double price, double quantity, char codTva) {
		// adaos defaults to 0, which toString then leaves out.
		this(name, price, quantity, 0, codTva);
	}
	
	public Produs(String name, double price, double quantity, double adaos, char codTva){
		setName(name);
		setPrice(price);
		setQuantity(quantity);
		setAdaos(adaos);
		setCodTva(codTva);
	}
	
	/**
	 * @param codTva The codTva to set.
	 */
	public void setCodTva(char codTva) {
		this.codTva = codTva;
	}
	/**
	 * @return Returns the codTva.
	 */
	public char getCodTva() {
		return codTva;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the price.
	 */
	public double getPrice() {
		return price;
	}
	/**
	 * @param price The price to set.
	 */
	public void setPrice(double price) {
		// Passes through the two-decimal string form, so the stored price carries no more digits
		// than that string shows.
		this.price = Utils.parseDouble(Utils.getString2Decimals(price));
	}
	/**
	 * @return Returns the quantity.
	 */
	public double getQuantity() {
		return quantity;
	}
	/**
	 * @param quantity The quantity to set.
	 */
	public void setQuantity(double quantity) {
		// Same as price, but quantity keeps three decimals.
		this.quantity = Utils.parseDouble(Utils.getString3Decimals(quantity));
	}
	/**
	 * @return Returns the adaos.
	 */
	public double getAdaos() {
		return adaos;
	}
	/**
	 * @param adaos The adaos to set.
	 */
	public void setAdaos(double adaos) {
		this.adaos = adaos;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Produs").append(" nume = ").append(name); 
		sb.append(", price = ").append(price);
		sb.append(", quantity = ").append(quantity);
		// adaos is printed only when it is nonzero.
		sb.append(adaos != 0 ? ", adaos = " + adaos : "");
		sb.append(", tva = ").append(codTva);
		return sb.toString(); 
	}

}
