/*
 * Turns a receipt into semicolon-separated command text for a cash register and queues it on the
 * inherited pt in one call. Each product becomes an S line at its original unit price, the summed
 * per-item discounts become one optional D line, and each payment becomes a T line.
 * buildConfiguration must run first, since it sets the two fields that formatAmount uses to write
 * amounts with or without a decimal symbol.
 */
package ro.ixsanix.ecr.partner;

import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister {

	private boolean showDecimalSymbol;
	private String decimalSymbol;
	

	@Override
	public void buildConfiguration(Properties config) {
		super.buildConfiguration(config);
		
		// Both property keys are read with the spelling Simbol; by default amounts are sent with
		// no decimal symbol at all.
		showDecimalSymbol = Boolean.parseBoolean(config.getProperty("showDecimalSimbol", "false"));
		decimalSymbol = config.getProperty("decimalSimbol", ".");
	}

	@Override
	public void printBonFiscal(Vector products, double total, Vector plati,
			TipPlata tipPlata, Vector vouchers, String ecrGroup, int voucherType) {
		StringBuilder linie = null;
		
		String comanda = "";
		double item_discount = 0;
		
		for (int j=0; j<products.size(); j++) {
			EcrSale crt = (EcrSale) products.get(j);
			
			String codPLU = crt.getCod() + "";
			
			codPLU  = UtilsNoarch.getStringMaxSize(10, codPLU, '6', true);
			
			// The price is the original one, before discount; discounts are sent separately on the
			// D line.
			String ppu = formatAmount(crt.getPpuOriginal());
			double quantity = crt.getQuantity();
			
			// product name joined into a single line
			String nume ="";
	    	String linia = crt.getProduct().trim();
	    	// Name lines are joined with no separator, so COLA and ZERO on two lines become
	    	// COLAZERO.
	    	Vector parts = UtilsNoarch.splitString(linia, '\n');
	    	
	    	for (int i=0; i<parts.size(); i++) {
	    		String part = (String)parts.elementAt(i);
	    		nume += part;
	    	}
	    	
			linie = new StringBuilder("S;" + codPLU + ";" + nume + ";" + ppu + ";" + Utils.getString3DecimalsNoTrunc(quantity) + ";" + crt.getDepartament() + ";" + getGrupa(crt) + ";" + crt.getCodTva() + ";;");
			linie.append("\n");
			comanda += linie.toString();


			// Discount builds up as quantity times unit discount, for example 2 x 0.125 = 0.25,
			// and is rounded only once after the loop.
			item_discount += crt.getQuantity() * crt.getDiscountUnitar();
		}
				
		// append discount
		double total_discount = FloatUtils.roundDoubleUp(item_discount, onlineDecimalPlaces);
				
		// A zero or negative total discount sends no D line.
		if (total_discount > 0) {
			String discountWithCurrency = formatAmount(total_discount);
			comanda += "D;4;"+discountWithCurrency+";";
			comanda += "\n";
		}
		
		//iterate plati
		if (plati != null && plati.size() != 0) {
			for (int i=0; i<plati.size(); i++) {
				EcrPlata plata = (EcrPlata) plati.get(i);
				comanda += "T;" + plata.getEcrMapping() + ";" + formatAmount(plata.getSuma()) + ";" + ";\n";
			}
		} else {
			// With no payments a single T line with mapping 1 and an empty amount is sent.
			comanda += "T;1;;;\n";
		}
		
		pt.addToQueue(comanda);
	}
	
	private String formatAmount(double amount) {
		if (!showDecimalSymbol) {
			// Both '.' and ',' are stripped, so an amount formatted as 12.50 goes out as 1250;
			// otherwise either mark is replaced by decimalSymbol.
			return Utils.getString2DecimalsNoTrunc(amount).replaceAll("\\.", "").replaceAll(",", "");
		}
		
		return Utils.getString2DecimalsNoTrunc(amount).replaceAll("\\.", decimalSymbol).replaceAll(",", decimalSymbol);
	}
	
	
	public void introduNumerar(double suma)
	{		
		// I;1;suma;
		String command = "I;1;" + Utils.getString2Decimals(suma) + ";" ;
		pt.addToQueue(command);
	}
	
	
	public boolean numerarInputReady()
	{
		return true;
	}
	
	@Override
	public void forceTotal() {
		
	}

}
