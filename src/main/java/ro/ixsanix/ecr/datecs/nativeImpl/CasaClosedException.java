package ro.ixsanix.ecr.datecs.nativeImpl;

/**
 * Casa de marcat a fost oprita sau deconectata: bucla de vanzare se opreste.
 */
public class CasaClosedException extends Exception {
}
