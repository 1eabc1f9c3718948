package ro.ixsanix.ecr;

/**
 * Ce cere driverul serial de la utilizator cand casa lipseste.
 */
public interface SerialDriverInterface {

    /**
     * Casa nu a fost gasita la pornirea driverului.
     * @param notifications - true daca utilizatorul poate fi intrebat
     * @return 0 pentru o noua incercare, altfel driverul se opreste
     */
    public int deviceNotPresent(boolean notifications);

    /**
     * Casa nu mai raspunde in timpul lucrului.
     * @param notifications - true daca utilizatorul poate fi intrebat
     * @return 0 pentru o noua incercare, altfel driverul se opreste
     */
    public int deviceRemoved(boolean notifications);
}
