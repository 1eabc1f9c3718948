package ro.ixsanix.ecr.datecs.nativeImpl;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

/**
 * Setarile portului pentru biblioteca RXTX: tipul portului si formatul 8N1 in constantele gnu.io.
 */
public class PortSettingsRxtx extends PortSettingsPureJava {

    public PortSettingsRxtx() {
        portType = CommPortIdentifier.PORT_SERIAL;
        dataBits = SerialPort.DATABITS_8;
        stopBits = SerialPort.STOPBITS_1;
        pariry = SerialPort.PARITY_NONE;
    }
}
