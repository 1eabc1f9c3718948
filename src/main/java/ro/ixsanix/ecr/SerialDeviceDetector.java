package ro.ixsanix.ecr;

/**
 * Recunoaste aparatul pe un port serial deschis.
 */
public interface SerialDeviceDetector {

    /**
     * @return true daca pe portul dat de reader/writer raspunde aparatul driverului
     */
    public boolean detectDevice(SerialReader reader, SerialWriter writer);
}
