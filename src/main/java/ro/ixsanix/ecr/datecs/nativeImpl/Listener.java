package ro.ixsanix.ecr.datecs.nativeImpl;

/**
 * Primeste de la Reader cadrele, ACK-urile si NACK-urile citite de pe port.
 */
public interface Listener {

    public void message(Message m);

    public void ack();

    public void nack();
}
