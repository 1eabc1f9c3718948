package ro.ixsanix.ecr.xkube;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Generic extends AbstractCashRegister {

	private String defaultTvaCode = "1";
	private int nonfiscalReceiptNumber = 1;
	private String nonfiscalReceiptMask;

	@Override
	public void printZ() {
		String xml = "15";
		pt.addToQueue(xml);
	}

	@Override
	public void printX() {
		String xml = "30";
		pt.addToQueue(xml);
	}

	@Override
	public void introduNumerar(double sumInitiala) {
		long multiply = 1;
		for (int i = 0; i < onlineDecimalPlaces; i++) {
			multiply = multiply * 10;
		}
		long suma = 0;
		String cheie = "";
		String description = "";
		if (sumInitiala < 0) {
			suma = Math.round(-sumInitiala * multiply);
			cheie = "1";
			description = "PLATI";
		} else {
			description = "SOLD INITIAL";
			cheie = "2";
			suma = Math.round(sumInitiala * multiply);
		}
		description = UtilsNoarch.getStringMaxSize(32, description, null, false);

		String xml = "25" + ";" + cheie + ";" + suma + ";" + description;
		pt.addToQueue(xml);
	}

	@Override
	public boolean numerarInputReady() {
		return true;
	}

	@Override
	public void buildConfiguration(Properties prop) {
		super.buildConfiguration(prop);
		nonfiscalReceiptMask = prop.getProperty("nonfiscalReceiptDestinationMask", "xkube/Online_nf_%%nrbon%%.txt");
	}

	@Override
	public void printBonFiscal(Vector bon, double totalDePlata, Vector plati, TipPlata comment, Vector texts, String noTransaction, int idOrder) {
		String xmlComanda = "";
		long multiply = 1;
		for (int i = 0; i < onlineDecimalPlaces; i++) {
			multiply = multiply * 10;
		}

		for (int i = 0; i < bon.size(); i++) {
			EcrSale ecrSale = (EcrSale) bon.get(i);
			String produs = ecrSale.getProduct();
			double cantitate = ecrSale.getQuantity();
			cantitate = FloatUtils.roundDouble(cantitate, 2);
			double ppu = ecrSale.getPpuOriginal();
			ppu = FloatUtils.roundDouble(ppu, 2);
			double ppuDupaDiscount = ecrSale.getPpuDupaDiscount();
			ppuDupaDiscount = FloatUtils.roundDouble(ppuDupaDiscount, 2);
			long pTotal = (long) FloatUtils.roundDouble((multiply * ppu), 2);// rotunjire
			long cant = Math.round(cantitate * 1000);//se trimit miimi
			String codTva = "" + defaultTvaCode;
			if(Validators.correctString(ecrSale.getCodTva())) {
				codTva = ecrSale.getCodTva();
			}
			produs = UtilsNoarch.getStringMaxSize(32, produs, ' ', false);
			String nrDep = UtilsNoarch.getStringMaxSize(2, ecrSale.getDepartament(), '0', true);

			String xml = "1" + ";" + produs + ";" + 1 + ";" + nrDep + ";" + codTva + ";" + pTotal + ";" + cant + ";" + 0 + ";" + 1;
			xmlComanda += xml;
			xmlComanda += "\n";

			//discount
			if(ppu != ppuDupaDiscount) {
				long discTot = (long) FloatUtils.roundDouble(((multiply * ppu) * cantitate), 2);
				long dupaDisc = (long) FloatUtils.roundDouble(((multiply * ppuDupaDiscount) * cantitate), 2);
				String discMarire;
				long valDisc;
				if(ppu > ppuDupaDiscount) {
					discMarire = "1";
					valDisc = discTot - dupaDisc;
				}
				else {
					discMarire = "0";
					valDisc = dupaDisc - discTot;
				}
				xml = "7" + ";" + discMarire + ";" + 0 + ";" + 1 + ";" + 0 + ";" + valDisc + ";" + 1;
				xmlComanda += xml;
				xmlComanda += "\n";

			}
		}
		if (plati == null || plati.size() == 0) {
			long suma = Math.round((totalDePlata) * multiply);
			xmlComanda += "5;" + suma + ";" + 1 + ";" + 1 + ";0" + "\n";
		}else{
			double lipsa = 0;
			for(Object o : plati) {
				EcrPlata ecrPlata = (EcrPlata) o;
				long suma = (long) FloatUtils.roundDouble(FloatUtils.roundDouble(ecrPlata.getSuma(), 2) * multiply, 2);
				xmlComanda += "5;" + suma + ";" + ecrPlata.getEcrMapping() + ";" + 1 + ";" + 0 + ";" + "\n";
				lipsa = lipsa + ecrPlata.getSuma();
			}
			lipsa = totalDePlata - lipsa;
			if(Utils.isValueGreaterThanZero(lipsa)) {
				long suma = (long) FloatUtils.roundDouble(lipsa * multiply, 2);
				xmlComanda += "5;" + suma + ";" + (comment != null ? comment.getEcrMapping() : "1") + ";" + 1 + ";" + 0 + ";" + "\n";
			}
		}
		//scriere comentariu
		for (int i = 0; i < texts.size(); i++) {
			String comentariu = (String) texts.elementAt(i);
			comentariu = comentariu.toUpperCase();
			if (!Validators.correctString(comentariu)) {
				comentariu = "*";
			}
			int beginIndex = 0;
			int step = 20;
			while (beginIndex < comentariu.length()) {
				int endIndex = 0;
				if (beginIndex + step > comentariu.length()) {
					endIndex = comentariu.length();
				} else {
					endIndex = beginIndex + step;
				}
				String subString = comentariu.substring(beginIndex, endIndex);
				subString = UtilsNoarch.getStringMaxSize(20, subString, ' ', false);
				String tmp = "12" + ";" + 1 + ";" + subString + ";";
				xmlComanda += tmp + "\n";
				beginIndex = endIndex;

			}
		}
		pt.addToQueue(xmlComanda);
	}

	@Override
	public void forceTotal() {
	}

	@Override
	public void printNonFiscalBon(String filePath) {
		File file = new File(filePath);
		String nonfiscalDestFileName = nonfiscalReceiptMask.replaceAll("%%nrbon%%", "" + nonfiscalReceiptNumber++);
		File destFile = new File(nonfiscalDestFileName);
		boolean renamed = false;
		int triesLeft = 10;
		while(renamed == false && triesLeft > 0) {
			renamed = file.renameTo(destFile);
			triesLeft--;
			if(renamed == false) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException ex) {
				}
			}
		}
		if(renamed == false) {
			Logger.logError(this, "EROARE LA MUTARE FISIER !");
		}
	}		
}
