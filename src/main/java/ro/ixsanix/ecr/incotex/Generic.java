/*
 * Turns receipts, reports and cash entries into Bon objects made of message objects, and hands
 * each Bon to an IncotexImpl worker thread. That thread owns the link to the register.
 * finishInitialize starts the thread, so incotexImpl stays null until then. printBonFiscal always
 * builds, in order: void all, open receipt, sales, payments, an optional remainder payment,
 * comments, then close.
 */
package ro.ixsanix.ecr.incotex;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.incotex.noarch.Bon;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageAllVoid;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageCloseFiscalReceipt;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageComment;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageDrawerCashEntry;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageOpenFiscalReceipt;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessagePayment;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessagePaymentCashRest;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageSaleProduct;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageXReport;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageZReport;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.plati.TipPlata;

public class Generic extends AbstractCashRegister {
    /**
     * Worker that receives every Bon. It is created again on each startECR call.
     */
    private IncotexImpl incotexImpl;
    /**
     * Taken from "ecrPort" with "/dev/" removed, for example "/dev/ttyS0" becomes "ttyS0". A
     * "tcp=host=port" value passes through unchanged.
     */
    private String portName;
    
    @Override
    public void buildConfiguration(Properties props) {
        super.buildConfiguration(props);
        Boolean discountGlobal = Boolean.parseBoolean(props.getProperty("discountGlobal", "false"));
        Boolean discountLaProdus = Boolean.parseBoolean(props.getProperty("discountLaProdus", "false"));
        Boolean afiseazaNotificari = Boolean.parseBoolean(props.getProperty("errorNotifications", "true"));
        portName = props.getProperty("ecrPort", "/dev/ttyS0");
        portName = portName.replace("/dev/", "");
    }
    
    @Override
    public void printBonFiscal(Vector prods, double totalBon,
            Vector plati, TipPlata platainit,
            Vector comentarii, String ziCaracterMasuraCantitate,
            int nrCopii) {
        Bon bon = new Bon();
        // Voiding first, before opening the receipt, comes ahead of every sale.
        bon.addSale(new IncotexMessageAllVoid());
        bon.addSale(new IncotexMessageOpenFiscalReceipt());
        for (Iterator it = prods.iterator(); it.hasNext();) {
            EcrSale pr = (EcrSale) it.next();
            double pretproduseintreg = pr.getPpuOriginal();
            // The value is negative when the product was discounted. For example, original 10,
            // after discount 8, quantity 3 gives -6, sent together with the original price.
            double totaldiscountproduseintreg = ((pr.getPpuDupaDiscount() - pr.getPpuOriginal()) * pr.getQuantity());
            // Only the first character of the VAT code is sent.
            bon.addSale(new IncotexMessageSaleProduct(pretproduseintreg, pr.getQuantity(), pr.getProduct(), pr.getCodTva().charAt(0), totaldiscountproduseintreg));
            double discUnitar = pr.getDiscountUnitar();
            double cantitateProdus = pr.getQuantity();
            double pp = pr.getPpuOriginal();
        }
        double totalPlatiEcr = 0;
        // Amounts are summed so the remainder check below can compare them with the receipt total.
        for (int i = 0; i < plati.size(); i++) {
            EcrPlata plata = (EcrPlata) plati.elementAt(i);
            bon.addSale(new IncotexMessagePayment(plata.getEcrMapping(), plata.getSuma()));
            totalPlatiEcr += plata.getSuma();
        }
        // Any unpaid remainder goes to the initial payment type, e.g. total 100 with 60 paid adds
        // 40; without one, the register takes the remainder in cash.
        if (FloatUtils.convertToLong(totalPlatiEcr, 2) < FloatUtils.convertToLong(totalBon, 2)) bon.addSale(platainit != null ? new IncotexMessagePayment(platainit.getEcrMapping(), totalBon - totalPlatiEcr) : new IncotexMessagePaymentCashRest());
        // Comments are added after the payments and before the receipt is closed.
        for (int i = 0; i < comentarii.size(); i++) {
            String comentariu = (String) comentarii.elementAt(i);
            bon.addSale(new IncotexMessageComment(comentariu));
        }
        bon.addSale(new IncotexMessageCloseFiscalReceipt());
        // The finished receipt is queued for the worker thread, which does the sending.
        incotexImpl.addBon(bon);
    }
    
    @Override
    public void printX() {
        Bon bon = new Bon();
        bon.addSale(new IncotexMessageXReport());
        incotexImpl.addBon(bon);
    }
    
    @Override
    public void printZ() {
        Bon bon = new Bon();
        bon.addSale(new IncotexMessageZReport());
        incotexImpl.addBon(bon);
    }
    
    @Override
    public void introduNumerar(double suma) {
        Bon bon = new Bon();
        // A zero amount builds no message and queues nothing.
        if (suma != 0) {
            bon.addSale(new IncotexMessageDrawerCashEntry(suma));
            incotexImpl.addBon(bon);
        }
    }

    @Override
    public boolean numerarInputReady() {
        return true;
    }
    
    @Override
    public void finishInitialize() {
        super.finishInitialize();
        // Starting the worker here makes the register usable as soon as initialization completes.
        startECR();
    }
    
    @Override
    public void startECR() {
        // The thread is named "IncotexImpl" and then started. Its run method opens the port and
        // keeps reconnecting.
        incotexImpl = new IncotexImpl(portName);
        incotexImpl.setName("IncotexImpl");
        incotexImpl.start();
    }
    
    @Override
    public void deleteNonPrintedBons() {
        // Deletion happens only when inter is set. The worker then discards its queued messages.
        if (inter != null) {
            incotexImpl.deleteNonPrintedBons(inter);
        }
    }
    
    @Override
    public int getNoOfBonsToPrint() {
        // Returns 0 until the worker exists.
        if(incotexImpl != null) {
            return incotexImpl.getNoOfBonsToPrint();
        }
        return 0;
    }

    @Override
    public void forceTotal() {
    }
}
