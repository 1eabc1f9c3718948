/*
 * Serializable value for one sale line: product, quantity, unit prices before and after discount,
 * unit discount, VAT rate and code, department, group, section and a pending return amount.
 * EcrMain sums quantity times getPpuOriginal for a receipt total and lists getPpuDupaDiscount for
 * the user to check.
 */
package ro.ixsanix.ecr;

import java.io.Serializable;

public class EcrSale implements Serializable {
	
	private String product;
	private double quantity;
	private double ppuDupaDiscount;
	private double ppuOriginal;
	
	private double discountUnitar;
	
	private double cotaTva;
	
	private int cod;
	
	private String departament;
	
	private String codTva;

	private String numeSectie;
	
	private int grupa;

	//added/set when awaiting retur
	private double returPending;
	
	public static final long serialVersionUID = -8871460794490181402L;
	
	/**
	 * @return the returPending
	 */
	public double getReturPending() {
		return returPending;
	}

	/**
	 * @param returPending the returPending to set
	 */
	public void setReturPending(double returPending) {
		this.returPending = returPending;
	}

	/**
	 * Delegates to the full constructor with "" as numeSectie.
	 */
	public EcrSale (String product, double quantity, double ppuNetto, double ppuBrut, double discountUnitar, int cod, String departament, int grupa, String tvaCode, double cotaTva) {
		this(product, quantity, ppuNetto, ppuBrut, discountUnitar, cod, departament, grupa, tvaCode, cotaTva, "");
	}
	
	/**
	 * ppuNetto is stored as ppuDupaDiscount and ppuBrut as ppuOriginal. Nothing checks that
	 * discountUnitar matches the difference between the two prices.
	 */
	public EcrSale (String product, double quantity, double ppuNetto, double ppuBrut, double discountUnitar, int cod, String departament, int grupa, String tvaCode, double cotaTva, String numeSectie) {
		
		this.product = product;
		this.quantity = quantity;
		this.ppuDupaDiscount = ppuNetto;
		//asta stabile  product_code
		this.cod = cod;
		this.departament = departament;
		this.grupa = grupa;
		
		this.codTva = tvaCode;
		
		this.ppuOriginal = ppuBrut;
		this.discountUnitar = discountUnitar;
		this.cotaTva = cotaTva;

		this.numeSectie = numeSectie;
		
		// The pending return starts at the absolute line value. For example, quantity -2 at
		// ppuNetto 5.0 gives 10.0. Later calls to setQuantity or setPpuDupaDiscount leave it
		// unchanged.
		this.setReturPending(Math.abs(ppuNetto * quantity));
	}


	public double getCotaTva() {
		return cotaTva;
	}

	public double getDiscountUnitar() {
		return discountUnitar;
	}

	public void setDiscountUnitar(double discountUnitar) {
		this.discountUnitar = discountUnitar;
	}

	public double getPpuOriginal() {
		return ppuOriginal;
	}

	public void setPpuOriginal(double ppuOriginal) {
		this.ppuOriginal = ppuOriginal;
	}

	public int getCod() {
		return cod;
	}

	public void setCod(int cod) {
		this.cod = cod;
	}

	public double getPpuDupaDiscount() {
		return ppuDupaDiscount;
	}

	public void setPpuDupaDiscount(double ppu) {
		this.ppuDupaDiscount = ppu;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double cantitate) {
		this.quantity = cantitate;
	}
	
	public String getDepartament()
	{
		return departament;
	}
	
	
	public int getGrupa() {
		return grupa;
	}

	public String getCodTva() {
		return codTva;
	}

	public void setCodTva(String codTva) {
		this.codTva = codTva;
	}

	public String toString () {
		return "Product : "+product+" quantity : "+quantity+" ppu : "+ppuDupaDiscount+" cod : "+cod+" departament : "+departament+" grupa : "+grupa+" codTva : "+codTva;
	}


	/**
	 * @return Section name
	 */
	public String getNumeSectie() {
		return numeSectie;
	}

	public void setNumeSectie(String section) {
		this.numeSectie = section;
	}

}
