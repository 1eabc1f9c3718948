/*
 * Adapts the generic cash-register interface to an Aclas device. Each request (fiscal receipt, X
 * or Z report, cash in or out, or raw XML) becomes a Bon of Aclas messages, handed to an
 * AclasDefaultImpl with addBon. buildConfiguration must run first, since it sets the discount
 * modes, the default payment and the port. finishInitialize then calls startECR, which creates and
 * starts the device object on that port. Until startECR has run, aclasImpl is null, so the methods
 * that call addBon depend on that order.
 */
package ro.ixsanix.ecr.aclas;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.SAXException;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.GenericXmlHandler;
import ro.ixsanix.ecr.aclas.noarch.AclasXmlHandler;
import ro.ixsanix.ecr.aclas.noarch.Bon;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageDiscount;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageDrawerCashEntry;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageDrawerCashPaid;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessagePayment;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageSaleProduct;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageSubtotal;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageXReport;
import ro.ixsanix.ecr.aclas.noarch.messages.AclasMessageZReport;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;

public class Generic extends AbstractCashRegister {

    /**
     * Created in startECR, and each call to startECR replaces it with a new instance.
     */
    private AclasDefaultImpl aclasImpl;
    private String ecrPort;
    /**
     * When true, unit prices are printed undiscounted and one discount for the whole receipt
     * follows a subtotal.
     */
    private boolean discountGlobal;
    /**
     * When true, each product is followed by its own discount message. This takes precedence over
     * discountGlobal in printBonFiscal.
     */
    private boolean discountPerProduct;
    private String defaultPayment = "";

    @Override
    public void buildConfiguration(Properties props) {
        super.buildConfiguration(props);

        discountGlobal = Boolean.parseBoolean(props.getProperty("discountGlobal", "false"));
        discountPerProduct = Boolean.parseBoolean(props.getProperty("discountLaProdus", "false"));
        Boolean.parseBoolean(props.getProperty("errorNotifications", "true"));
        // Stored in upper case and passed to AclasXmlHandler together with paymentTypes.
        defaultPayment = props.getProperty("defaultPayment", "").toUpperCase();

        Logger.logInfo(this, "table = " + paymentTypes + " defaultPayment : " + defaultPayment);

        ecrPort = props.getProperty("ecrPort", "/dev/ttyS0");
        // Stored without the /dev/ prefix, so the default becomes ttyS0, a form that connectSerial
        // also matches.
        ecrPort = ecrPort.replace("/dev/", "");
    }

    @Override
    public void processXml(String xml) {

        try {
            // <extraCommand> operations (X, Z, cash in/out) run through the base handler.
            GenericXmlHandler gxh = new GenericXmlHandler(getXmlHandlerInterface());
            // The XML is parsed twice. This first pass only looks for extra commands; if it finds
            // any, the base class handles the whole document and no receipt is queued.
            Utils.importXml(gxh, xml);
            if (gxh.getExtraCommands().size() > 0) {
                super.processXml(xml);
                return;
            }
            // Otherwise, AclasXmlHandler turns the same XML into one receipt, resolving payments
            // through paymentTypes and defaultPayment.
            AclasXmlHandler aclasXmlHandler = new AclasXmlHandler(paymentTypes, defaultPayment);
            Utils.importXml(aclasXmlHandler, xml);
            Bon bon = aclasXmlHandler.getReceipt();

            aclasImpl.addBon(bon);
        } catch (IOException ex) {
            // A read or parse failure is only printed, so nothing is queued for that XML.
            ex.printStackTrace();
        } catch (SAXException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a percentage adjustment from an amount and the discount on it, returning null when
     * the discount is 0. The percentage is discounted*100/original. For example, original 50 and
     * discounted 5 give 10, flagged as a discount because 50 > 5. A discount larger than the
     * amount is flagged as majorare, and equal values use 99.99.
     */
    private static AclasMessageDiscount createDiscount(double original, double discounted, boolean subtotal) {
        if (discounted == 0) {
            return null;
        } else if (original < discounted) {
            // majorare
            return new AclasMessageDiscount(subtotal, discounted * 100 / original, LangRoAll.majorare, true);
        } else if (original > discounted) {
            // discount
            return new AclasMessageDiscount(subtotal, discounted * 100 / original, LangRoAll.discount, false);
        } else {
            return new AclasMessageDiscount(subtotal, 99.99, LangRoAll.discount, false);
        }
    }

    @Override
    public void printBonFiscal(
            Vector soldProducts,
            double changeToGiveClient,
            Vector payments,
            TipPlata defaultTipPlata,
            Vector productsToBeAddedToXml,
            String note,
            int notaNumber) {
        // The receipt carries notaNumber and the fallback payment type; report and cash receipts
        // use the no-argument Bon constructor instead.
        Bon bon = new Bon(notaNumber);
        bon.setCashDefault(defaultTipPlata);
        double total = 0;
        double totalDiscount = 0;
        AclasMessageDiscount discount;

        for (Object obj : soldProducts) {
            EcrSale ecrSale = (EcrSale) obj;

            // With no discount mode, the already-discounted unit price is printed and no discount
            // message is added.
            double pret = ecrSale.getPpuDupaDiscount();
            if (discountGlobal || discountPerProduct) {
                // In either discount mode, the original price is printed and the discount is sent
                // as a separate message.
                pret = ecrSale.getPpuOriginal();
            }

            AclasMessageSaleProduct product
                    = new AclasMessageSaleProduct(
                            pret, ecrSale.getQuantity(),
                            ecrSale.getProduct(), "", ecrSale.getDepartament());
            bon.addProduct(product);
            if (discountPerProduct) {
                // getDiscountUnitar is passed as the discounted argument, so the percentage is the
                // per-unit discount over the original unit price. For example, 10.00 with 1.50 off
                // gives 15.
                discount = createDiscount(ecrSale.getPpuOriginal(), ecrSale.getDiscountUnitar(), false);
                bon.addProduct(discount);
            } else if (discountGlobal) {
                // calc discount global
                totalDiscount += (ecrSale.getDiscountUnitar() * ecrSale.getQuantity());
                total += (ecrSale.getPpuOriginal() * ecrSale.getQuantity());
            }
        }

        // discount global
        if (discountGlobal && totalDiscount != 0) {
            // The subtotal message goes just before the discount, which is created with its
            // subtotal flag set. Neither is added when createDiscount returns null.
            if ((discount = createDiscount(total, totalDiscount, true)) != null) {
                AclasMessageSubtotal subtotal = new AclasMessageSubtotal();
                bon.addProduct(subtotal);

                bon.addProduct(discount);
            }
        }

        for (Object obj : payments) {
            EcrPlata payment = (EcrPlata) obj;
            // Each payment is sent with its device payment mapping and amount, in the order given.
            bon.addPayment(new AclasMessagePayment(
                    payment.getEcrMapping(),
                    payment.getSuma()));
            total += payment.getSuma();
        }
        // The whole receipt is handed over in one addBon call, after all products, discounts and
        // payments have been added.
        aclasImpl.addBon(bon);
    }

    @Override
    public void printX() {
        Bon bon = new Bon();
        bon.addProduct(new AclasMessageXReport());
        aclasImpl.addBon(bon);
    }

    @Override
    public void printZ() {
        Bon bon = new Bon();
        bon.addProduct(new AclasMessageZReport());
        aclasImpl.addBon(bon);
    }

    @Override
    public void introduNumerar(double sumaCash) {
        Bon bon = new Bon();
        // Positive amounts become a cash entry. Negative amounts become a cash payout sent as a
        // positive value, so -20 is a payout of 20. Zero queues nothing.
        if (sumaCash > 0) {
            bon.addProduct(new AclasMessageDrawerCashEntry(sumaCash));
        } else if (sumaCash < 0) {
            bon.addProduct(new AclasMessageDrawerCashPaid(-sumaCash));
        } else {
            return;
        }

        aclasImpl.addBon(bon);
    }

    /**
     * Does nothing for this device.
     */
    @Override
    public void forceTotal() {

    }

    @Override
    public boolean numerarInputReady() {
        return true;
    }

    @Override
    public void finishInitialize() {
        super.finishInitialize();
        // startECR runs after base initialisation, using the port set in buildConfiguration.
        startECR();
    }

    @Override
    public void startECR() {
        aclasImpl = new AclasDefaultImpl(ecrPort);
        aclasImpl.setName("AclasImpl");
        aclasImpl.start();
    }

    @Override
    public void deleteNonPrintedBons() {
        // The queue is cleared only when the inherited inter is set; inter is passed through, but
        // AclasDefaultImpl does not use it.
        if (inter != null) {
            aclasImpl.deleteNonPrintedBons(inter);
        }
    }

    @Override
    public int getNoOfBonsToPrint() {
        // Guarded because this can be asked before startECR has created the device object, in
        // which case it reports 0.
        if (aclasImpl != null) {
            return aclasImpl.getNoOfBonsToPrint();
        }
        return 0;
    }

    @Override
    public boolean ecrConnectedAtStartup() {
        return false;
    }
}
