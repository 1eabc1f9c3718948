package ro.ixsanix.ecr.optimus.nativeImpl;

/**
 * Felul unui mesaj primit de la casa (vezi Reader): octetii de control, un cadru impachetat, sau
 * nimic in timpul de asteptare.
 */
public enum Types {
    ACK, NACK, END, ERROR, ENQUIRE, PACKED, NOTHING
}
