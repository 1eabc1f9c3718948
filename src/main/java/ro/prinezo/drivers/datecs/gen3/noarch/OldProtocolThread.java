/*
 * Turns each public request into one or more Command objects and appends them, in call order, to
 * the shared commands vector. No code here removes commands or uses the streams, serie or
 * licensed; those fields are protected state next to the abstract restartSocket and licenceDriver.
 * Every enqueue method is synchronized on the instance, so a multi-command sequence such as a
 * whole receipt goes in without another synchronized enqueue landing in the middle. stopRunning
 * ends the run state, and logerInterface must be set before it is called, or before any receipt is
 * rejected, since both log through it.
 */
package ro.prinezo.drivers.datecs.gen3.noarch;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.display.ClearDisplay;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.display.DisplayHourAndDate;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.display.DisplayOnLowerLine;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.display.DisplayOnUpperLine;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.display.ShowTextOnDisplay;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.DiagnosticInformation;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.InformationOnSumsAccumulated;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.ReadingDate;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.ReadingLastDocumentPrinted;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.ReadingStatus;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.informationToHost.ReadingTaxRegistration;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.initialization.SettingOperatorName;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.initialization.SettingOperatorPassword;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others.DrawerKickout;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others.PrintingDiagnosticInformation;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others.SeparatorLine;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.others.SoundSignal;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports.DetailFiscalMemoryByClosureDate;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports.DetailFiscalMemoryByClosureNumber;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports.ItemsReport;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports.OperatorReport;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports.ShortFiscalMemoryByClosureDate;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports.ShortFiscalMemoryByClosureNumber;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports.TaxRatesDuringPeriod;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.CancelReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.ClosingFiscalReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.DuplicateReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.OpenFiscalReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.PrintFreeFiscalText;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Sale;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Subtotal;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Total;

public abstract class OldProtocolThread extends Thread
{
	/**
	 * Pending commands, oldest first. Enqueue methods append, so the order of calls is the order
	 * in the queue, except for the diagnostic request, which is put at the front.
	 */
	protected Vector<Command> commands = new Vector<Command>();
	/**
	 * Starts true and is only ever cleared, by stopRunning; nothing here sets it back to true.
	 */
	private boolean connected = true;
	/**
	 * Cleared by stopRunning together with connected; no code here reads it.
	 */
	protected boolean mustRun = true;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected String serie;
	protected LogerInterface logerInterface;
	protected boolean licensed = true;

	public  synchronized void cancelReceipt()
	{
		Command toAdd = new CancelReceipt();
		commands.add(toAdd);
	}

	public  synchronized void printInformationOnSumAccumulated()
	{
		Command toAdd = new InformationOnSumsAccumulated();
		commands.add(toAdd);		
	}

	public synchronized void readingLastDocumentPrinted()
	{
		Command toAdd = new ReadingLastDocumentPrinted();
		commands.add(toAdd);						
	}

	public synchronized void readingStatus(byte mesage)
	{
		Command toAdd = new ReadingStatus(mesage);
		commands.add(toAdd);		
	}

	public synchronized void readingTaxRegistration()
	{
		Command toAdd = new ReadingTaxRegistration();
		commands.add(toAdd);		
	}

	public synchronized void setOperatorName(int inputOperatorNumber,int inputPassword,String operatorName)
	{
		Command toAdd = new SettingOperatorName(inputOperatorNumber,inputPassword,operatorName);
		commands.add(toAdd);		
	}

	public synchronized void setOperatorPassword(int currentOperator,int currentPassword,int newPassword)
	{
		Command toAdd = new SettingOperatorPassword(currentOperator,currentPassword,newPassword);
		commands.add(toAdd);	
	}

	public synchronized void drawerKickout()
	{
		Command toAdd = new DrawerKickout(500);
		commands.add(toAdd);	
	}

	public synchronized void printDiagnosticalInformation()
	{
		Command toAdd = new PrintingDiagnosticInformation();
		commands.add(toAdd);	
	}

	public synchronized void soundSignal(int milisec,int hertz)
	{
		Command toAdd = new SoundSignal(milisec,hertz);
		commands.add(toAdd);	
	}

	public synchronized void printDetailFiscalMemoryByClosureDate(Date startDate,Date stopDate)
	{
		Command toAdd = new DetailFiscalMemoryByClosureDate(startDate,stopDate);
		commands.add(toAdd);	
	}

	public synchronized void printDetailFiscalMemoryByClosureNumber(int startClosureBlock,int stopClosureBlock)
	{
		Command toAdd = new DetailFiscalMemoryByClosureNumber(startClosureBlock,stopClosureBlock);
		commands.add(toAdd);	
	}

	public synchronized void printItemsReport(char reportType,int startNoArticle,int stopNoArticle,byte resetOrNot)
	{
		Command toAdd = new ItemsReport(reportType,startNoArticle,stopNoArticle,resetOrNot);
		commands.add(toAdd);	
	}

	public synchronized void printOperatorsReport()
	{
		Command toAdd = new OperatorReport();
		commands.add(toAdd);	
	}

	public synchronized void printShortFiscalMemoryByClosureDate(Date startDate,Date stopDate)
	{
		Command toAdd = new ShortFiscalMemoryByClosureDate(startDate,stopDate);
		commands.add(toAdd);	
	}

	public synchronized void printShortFiscalMemoryByClosureNumber(int startClosureBlock,int stopClosureBlock)
	{
		Command toAdd = new ShortFiscalMemoryByClosureNumber(startClosureBlock,stopClosureBlock);
		commands.add(toAdd);	
	}

	public synchronized void printTaxRatesDruinPeriod(Date startDate,Date stopDate)
	{
		Command toAdd = new TaxRatesDuringPeriod(startDate,stopDate);
		commands.add(toAdd);	
	}

	public synchronized void printDuplicateReceipt()
	{
		Command toAdd = new DuplicateReceipt((byte)'1');	
		commands.add(toAdd);	
	}

	/**
	 * Implemented by the subclass; its boolean result is not used anywhere in this class.
	 */
	public abstract boolean restartSocket();

	public synchronized void showTextOnLowerLine(String textToShow)
	{
		Command toAdd = new DisplayOnLowerLine(textToShow);
		commands.add(toAdd);	
	}

	public synchronized void showTextOnUpperLine(String textToShow)
	{
		Command toAdd = new DisplayOnUpperLine(textToShow);
		commands.add(toAdd);	
	}

	public synchronized void showDateHour()
	{
		Command toAdd = new DisplayHourAndDate();
		commands.add(toAdd);	
	}

	public synchronized void showTextOnDisplay(String textToShow)
	{
		Command toAdd = new ShowTextOnDisplay(textToShow);
		commands.add(toAdd);	
	}

	public synchronized void clearDisplay()
	{
		Command toAdd = new ClearDisplay();
		commands.add(toAdd);	
	}

	public synchronized void getDate()
	{
		Command toAdd = new ReadingDate();
		commands.add(toAdd);	

	}


	public abstract void licenceDriver();


	public synchronized void getDisgnosticReport(){
		Command toAdd = new DiagnosticInformation();
		// Index 0 puts the diagnostic request ahead of everything already queued, including
		// pending receipts; calling this twice leaves the newer request first.
		commands.add(0, toAdd);

	}
	
	public synchronized void platesteRestTotal(){
		
		// 'P' is the same character that Utils.selectPayMode returns when no payment name matches;
		// the other arguments stay null.
		Total closePaymentS=new Total(null, null, 'P', null);
		
		
		commands.add(closePaymentS);
		
		
		// The close is appended right after the total under the same lock, so no other
		// synchronized enqueue can come between them.
		ClosingFiscalReceipt closeReceipt=new ClosingFiscalReceipt();
		
		commands.add(closeReceipt);
		
	
	}

	/**
	 * Not synchronized, unlike the enqueue methods. It logs, clears connected, reports false to
	 * the logger, then clears mustRun. It throws NullPointerException if setLogerInterface was
	 * never called.
	 */
	public void stopRunning()
	{

		logerInterface.addLog("SET CONNECTED TO : "+false);
		connected=false;
		logerInterface.connected(connected);
		mustRun = false;

	}
	
	/**
	 * Empty here, so demo mode has no effect unless a subclass overrides it.
	 */
	public void setDemoMode(boolean demoMode){}

	public LogerInterface getLogerInterface()
	{
		return logerInterface;
	}


	public void setLogerInterface(LogerInterface logerInterface)
	{
		this.logerInterface = logerInterface;
	}



	/**printFiscalReceipt adauga in coada comenzile unui bon fiscal:
	 * deschiderea bonului, citirea datei, sale-urile, o linie separatoare,
	 * subtotalurile, totalurile, textele libere si inchiderea bonului.<br>
	 * Bonul este refuzat daca un produs are valoarea mai mica sau egala cu reducerea
	 * sau daca numarul de produse nu este intre 1 si 359.
	 */
	public synchronized void printFiscalReceipt(Vector<Sale> sales,
			Vector<PrintFreeFiscalText> printFreeFiscalText, Vector<Total> total, Vector<Subtotal> subtotal,int noInv,String operatorPass, int tipBon, boolean autoclose)
	{

		// A sale is refused when its line value does not exceed the size of its discount. Example:
		// price 10, quantity 2 and ReducereAbs -20 give 20 <= 20, which rejects; ReducereAbs -15
		// gives 20 > 15, which passes.
		boolean validate=true;
		if(sales!=null){
			for(Sale s:sales){
				double price=s.getPrice();
				Double ReducereAbs=s.getReducereAbs();
				Double size=s.getQuantity();

				if(ReducereAbs!=null){
					// The discount is stored negative, so negating it gives its size. A positive
					// ReducereAbs makes the bound negative and never rejects a sale whose price
					// times quantity is zero or more.
					double toCompareTotal=(-1)*ReducereAbs.doubleValue();
					// A missing quantity counts as one unit.
					double quantity=1;
					if(size!=null)
						quantity=size.doubleValue();

					if((price*quantity)<=toCompareTotal){
						validate=false;
						// The first failing sale is enough; later sales are not checked.
						break;
					}

				}
			}
		}

		if(!validate)
			logerInterface.addLog("<Un produs are valoarea mai mica ca reducerea. Bon refuzat!!!");

		// Accepts only 1 to 359 sales; null, an empty vector, or 360 or more all reject. Both
		// checks run and log independently before the decision.
		boolean validate2=true;
		if((sales==null)||(sales.size()<=0)||(sales.size()>=360)){
			validate2=false;
			logerInterface.addLog("<Bonul are mai mult de 360 de produse. Bon refuzat !!!");
		}

		// A refused receipt adds nothing to the queue, and the caller gets no return value, only
		// the log entries.
		if(validate2 && validate){

			OpenFiscalReceipt toAddOpen = new OpenFiscalReceipt(noInv, operatorPass, tipBon,autoclose);
			commands.add(toAddOpen);
			ReadingDate date = new ReadingDate();
			commands.add(date);

			// The caller's Sale objects themselves go into the queue, not copies, so changing them
			// afterwards changes what is queued.
			commands.addAll(sales);

			SeparatorLine separatorLine=new SeparatorLine('1');
			commands.add(separatorLine);

			// Null or empty subtotal, total and free-text vectors are skipped, so a receipt may go
			// straight from the separator line to the close.
			if(subtotal!=null && subtotal.size()>0){

				commands.addAll(subtotal);

			}

			if(total!=null && total.size()>0){
				commands.addAll(total);
			}

			if(printFreeFiscalText!=null && printFreeFiscalText.size()>0){
				commands.addAll(printFreeFiscalText);
			}




			// Always appended last, after the free texts, whatever autoclose value went to
			// OpenFiscalReceipt.
			ClosingFiscalReceipt closeReceipt=new ClosingFiscalReceipt();
			commands.add(closeReceipt);

		}

	}

}
