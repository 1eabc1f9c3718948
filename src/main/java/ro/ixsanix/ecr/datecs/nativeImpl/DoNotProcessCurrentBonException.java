package ro.ixsanix.ecr.datecs.nativeImpl;

/**
 * Bonul curent a fost anulat de utilizator: se renunta la el fara a-l inregistra.
 */
public class DoNotProcessCurrentBonException extends Exception {
}
