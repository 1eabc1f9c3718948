/*
 * Connects the register's protocol thread to the program. The thread writes its log and user
 * prompts through this interface, reports the link state, and passes each parsed reply of the
 * register to the matching translate method, one method per reply type.
 */
package ro.prinezo.drivers.datecs.gen3.noarch;

import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.dailyClosure.Raport;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.DiagnosticResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.InfoCurentReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.LastDocumentPrinted;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.ReadingDateResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.TaxRegistrationNumber;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.CloseNonFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.DebetingCrediting;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.OpenNonFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports.ItemReportResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports.TaxRatesDruingPeriodResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.ClosingFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.OpeningFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.SubtotalResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.TotalResponse;

/**
 * What the protocol thread hands to the program: its log, questions for the user, the link state
 * and every reply of the register, one method per reply type.
 */
public interface LogerInterface {

	/**
	 * Only writes the message to the log, without involving the user.
	 */
	public void addLog(String msg);

	/**
	 * Logs the message and shows it to the user. No answer is returned, unlike addLogAndASKUser,
	 * which waits for the user's choice.
	 */
	public void addLogAndNotifyUser(String msg);

	/**
	 * Returns true when the user accepts.
	 */
	public boolean addLogAndASKUser(String msg);

	/**
	 * Passes the current state of the link to the register; true means connected.
	 */
	public void connected(boolean connected);

	public void translateDiagnostic(DiagnosticResponse response);

	public void translateGetDateRaspuns(ReadingDateResponse raspunsGetDate);

	/**
	 * Receives the parsed state of the receipt currently open on the register.
	 */
	public void translateInfoCurentReceipt(InfoCurentReceipt response);

	/**
	 * orderKey is the key of the bon whose reading answered, finish is true when no bon waits in
	 * the queue.
	 */
	public void translateLastDocumentPrint(LastDocumentPrinted printed, String orderKey, boolean finish);

	/**
	 * Receives the parsed daily report reply.
	 */
	public void translateRaportRaspuns(Raport lastReportResponse);

	public void translateTaxRegistrationNumber(TaxRegistrationNumber taxRegistrationNumber);

	public void translateCloseNonFiscalReceipt(CloseNonFiscalReceiptResponse closeNonFiscalReceiptResponse);

	public void translateDebitingCrediting(DebetingCrediting debetingCrediting);

	public void translateOpenNonFiscalReceipt(OpenNonFiscalReceiptResponse openNonFiscalReceiptResponse);

	public void translateItemReport(ItemReportResponse itemReportResponse);

	public void translateTaxRateDruingPeriod(TaxRatesDruingPeriodResponse taxRatesDruingPeriodResponse);

	/**
	 * Receives the reply sent when a fiscal receipt is closed.
	 */
	public void translateClosingFiscalReceipt(ClosingFiscalReceiptResponse closingFiscalReceiptResponse);

	/**
	 * Receives the reply sent when a fiscal receipt is opened.
	 */
	public void translateOpeningFiscalReceipt(OpeningFiscalReceiptResponse openingFiscalReceiptResponse);

	/**
	 * Receives the subtotal reply. translateTotal below receives the reply to the total.
	 */
	public void translateSubtotal(SubtotalResponse subtotalResponse);

	public void translateTotal(TotalResponse totalResponse);
}
