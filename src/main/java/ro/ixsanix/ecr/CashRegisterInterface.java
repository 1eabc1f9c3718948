/*
 * Defines what a cash register driver offers its callers. Callers can print receipts from sales
 * and payments, queue receipt text, run X and Z reports, and register cash in or out. They can
 * also query or delete receipts that were not printed, and read forced payment mappings.
 * AbstractCashRegister and DummyCashRegister both implement it.
 */
package ro.ixsanix.ecr;

import java.util.Map;
import java.util.Vector;

import ro.ixsanix.utils.plati.TipPlata;
import ro.ixsanix.utils.tricky.NonPrintedBonInterface;

public interface CashRegisterInterface {

    public abstract void printBonFiscal(Vector<EcrSale> sales, double total, Vector<EcrPlata> plati, TipPlata cashDefault, Vector<String> comments, String idBon, int idOrder);

    public abstract void printX();

    public abstract void printZ();

    public abstract void processBonFiscal(String arg0, String idBon, int anticNo, EcrType type, String extraInfo, BonValidatorResponseInterface validatorResponseInterface, Map<Integer, Integer> tableNoMap);

    /**
     * AbstractCashRegister passes a negative amount here for cash removed.
     */
    public abstract void introduNumerar(double num);

    /**
     * indica daca inputul pentru numerar e final, sau mai este nevoie sa fie introduse numere
     */
    public abstract boolean numerarInputReady();

    public abstract void forceTotal();

    public abstract int getNoOfBonsToPrint();

    public abstract void deleteNonPrintedBons();

    /**
     * @param inter The inter to set.
     */
    public abstract void setInter(NonPrintedBonInterface inter);

    public abstract boolean multiplePaymentTypesSupported();

    public abstract void deleteBonByIdentifier(String identificator);

    public abstract boolean isForceF();

    public abstract void setForceF(boolean forceF);
    /**
     * Returns the register's own code for a payment type, or null when no forced mapping applies.
     */
    public abstract String getForcedEcrMapping(String paymentType);

}
