package ro.ixsanix.ecr;

/**
 * Casa de marcat nu mai raspunde pe portul serial si nu a mai fost redetectata: driverul s-a oprit.
 */
public class EcrClosedException extends Exception {
}
