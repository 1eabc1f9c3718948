/*
 * Implements the register contract without any device. The two receipt methods only write a line
 * to standard output, and the other actions do nothing. Queries report zero receipts and no cash
 * input ready. Multiple payment types are reported as supported, forcing F stays off and there is
 * no forced payment mapping.
 */
package ro.ixsanix.ecr;

import java.util.Map;
import java.util.Vector;

import ro.ixsanix.utils.plati.TipPlata;
import ro.ixsanix.utils.tricky.NonPrintedBonInterface;

public class DummyCashRegister implements CashRegisterInterface {

    /**
     * The arguments are ignored; only the console line is written.
     */
    public void printBonFiscal(Vector sales, double total, Vector plati, TipPlata cashDefault, Vector comments, String idBon, int idOrder) {
        System.out.println("dummy : print bon fiscal");
    }

    public void printX() {
    }

    public void printZ() {
    }

    public void processBonFiscal(String arg0, String idBon, int anticNo, EcrType type, String extraInfo, BonValidatorResponseInterface validatorResponseInterface, Map<Integer, Integer> tableNoMap) {
        System.out.println("dummy: process bon fiscal");
    }

    public void introduNumerar(double num) {
    }

    public boolean numerarInputReady() {
        return false;
    }

    public void forceTotal() {
    }

    public int getNoOfBonsToPrint() {
        return 0;
    }

    public void deleteNonPrintedBons() {
    }

    public void setInter(NonPrintedBonInterface inter) {
    }

    public boolean multiplePaymentTypesSupported() {
        return true;
    }

    public void deleteBonByIdentifier(String identificator) {
    }

    public boolean isForceF() {
        return false;
    }

    public void setForceF(boolean forceF) {

    }

    public String getForcedEcrMapping(String paymentType){
        return null;
    }

}
