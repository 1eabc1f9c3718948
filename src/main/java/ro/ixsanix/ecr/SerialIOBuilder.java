package ro.ixsanix.ecr;

import java.io.InputStream;
import java.io.OutputStream;

import purejavacomm.SerialPort;

/**
 * Construieste cititorul si scriitorul potrivite protocolului, pe un port serial deschis.
 */
public interface SerialIOBuilder {

    public SerialReader buildReader(SerialPort port, InputStream stream);

    public SerialWriter buildWriter(SerialPort port, OutputStream stream);
}
