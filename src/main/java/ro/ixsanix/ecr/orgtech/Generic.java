/*
 * Turns a receipt into semicolon-separated command text for a cash register and hands it to the
 * inherited queue pt, one S line per product followed by one T line with the total. Prices and the
 * total are scaled by 10 to the power onlineDecimalPlaces and rounded to whole units.
 * finishInitialize prepares the link by running vsu.exe three times in order (unload, register,
 * connect) from onlineDirectory, with each step waiting for the one before it.
 */
package ro.ixsanix.ecr.orgtech;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;

public class Generic extends AbstractCashRegister {

	@Override
	public void printBonFiscal(Vector products, double total, Vector plati,
			TipPlata tipPlata, Vector vouchers, String ecrGroup, int voucherType) {
		String comanda = "";
		
		StringBuilder products_sb = new StringBuilder();
		Iterator iteratorProducts = products.iterator();
		
		// With onlineDecimalPlaces of 2 the loop gives 100; with 0 it stays 1 and prices go out
		// unscaled.
		long multiplier = 1;
		for (int i=0; i<onlineDecimalPlaces; i++) {
			multiplier = multiplier * 10;
		}
		
		while (iteratorProducts.hasNext()) {
			EcrSale crt = (EcrSale) iteratorProducts.next();
			String code = crt.getCod() + "";
			
			// Math.round takes the nearest whole unit, so 0.29 x 100 gives 29, not 28.
			String price = Utils.getString2DecimalsNoTrunc(Math.round(multiplier * crt.getPpuDupaDiscount()));
			String quantity = Utils.getString3Decimals(crt.getQuantity());
			
            // S;cod;nume;pret;cantitate;departament;grupa;tva;;
			products_sb.append("S;" + code + ";"+ crt.getProduct()+";" + price + ";" + quantity + ";" + crt.getDepartament() + ";" + getGrupa(crt) + ";" + crt.getCodTva() + ";;" + "\n");
			

		}
		
		// The total is scaled and rounded the same way as the prices.
		String totalmultiplied = Utils.getString2DecimalsNoTrunc(Math.round(multiplier * total));
				
		// T;;total;;
		String payment = "T;;" + totalmultiplied + ";;" + "\n";
		
		
		comanda = products_sb.toString() + payment; 
		
		// The whole receipt is queued as a single command string, not line by line.
		pt.addToQueue(comanda);
	}
	
	public void finishInitialize()
	{
		try {
			Logger.logDebug(this, "Unload ecr");
			String cmd = systemPrefix+"vsu.exe /unload";
			Process p = Runtime.getRuntime().exec(cmd, null, new File(onlineDirectory));
			// Both output streams are drained so the child process cannot stall on a full pipe
			// before waitFor returns.
			Utils.discardStream(p.getInputStream());
			Utils.discardStream(p.getErrorStream());
			
			try {
				// A nonzero exit aborts initialization with a RuntimeException, while an
				// interrupted wait is only logged and the next step still runs.
				if (p.waitFor() != 0) {
					throw new RuntimeException("Could not unload server");
				}
			} catch (InterruptedException e) {
				Logger.logException(this, e);
			}
			
			try {
				// Pauses two seconds between unloading and registering the server.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			
			}
			
			Logger.logDebug(this, "Regserv ecr");
			cmd = systemPrefix+"vsu.exe /RegServ";
			p = Runtime.getRuntime().exec(cmd, null, new File(onlineDirectory));
			Utils.discardStream(p.getInputStream());
			Utils.discardStream(p.getErrorStream());
			
			try {
				if (p.waitFor() != 0) {
					throw new RuntimeException("Could not register server");
				}
			} catch (InterruptedException e) {
				Logger.logException(this, e);
			}
			
			Logger.logDebug(this, "Connect ecr");
			cmd = systemPrefix+"vsu.exe /connect /n1 /u1";
			p = Runtime.getRuntime().exec(cmd, null, new File(onlineDirectory));
			Utils.discardStream(p.getInputStream());
			Utils.discardStream(p.getErrorStream());
			
			try {
				p.waitFor();
				// The second waitFor returns the exit code the first one already waited for.
				if (p.waitFor() != 0) {
					throw new RuntimeException("Could not connect to cash register");
				}
			} catch (InterruptedException e) {
				Logger.logException(this, e);
			}
			
				
		} catch (IOException e) {
			// A failed exec skips every later step, since all three run inside this one try.
			Logger.logException(this, e);
		}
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
