package ro.ixsanix.ecr.datecs.nativeImpl;

/**
 * Casa nu a raspuns la cererea de stare in 10 secunde.
 */
public class AcquireLockTimeoutException extends Exception {
}
