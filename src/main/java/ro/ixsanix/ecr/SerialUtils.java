/*
 * Finds and opens the serial port where a device answers. detect builds two aligned lists of
 * candidate names and the speeds to try for each: first the pair saved in lastDetectedFile, then
 * filter names that are real ports, then serial ports whose names match a filter. open tries one
 * name and speed and keeps the port only when the detector recognizes the device. The first
 * success is saved as "name speed", so the next search starts there. sleep ignores interruption,
 * so polling loops keep running.
 */
package ro.ixsanix.ecr;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.SerialPort;

import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Logger;

public class SerialUtils {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // nimic
        }
    }

    /**
     * Cauta aparatul: intai pe ultimul port si viteza valide (din lastDetectedFile), apoi pe fiecare
     * port al carui nume este un filtru sau se potriveste cu unul (expresie regulata, ex. "ttyUSB."),
     * la fiecare viteza, in ordinea data.
     * @return portul deschis pe care detector a recunoscut aparatul, sau null
     */
    public static SerialPortInstance detect(Integer[] speeds, String lastDetectedFile, SerialDeviceDetector detector,
                                            SerialIOBuilder builder, Vector filters) {
        Vector names = new Vector();
        Vector speedsFor = new Vector();
        try {
            // The file holds "name speed", e.g. "ttyUSB0 9600" means ttyUSB0 is tried first, at
            // 9600 only; a line without a space or a number lands in the RuntimeException branch.
            String[] last = FileUtils.readFileToString(lastDetectedFile).trim().split(" ");
            // The speed is added before the name, so a bad line adds to neither list and names
            // stays aligned with speedsFor.
            speedsFor.add(new Integer[] {Integer.valueOf(last[1])});
            names.add(last[0]);
        } catch (IOException e) {
            // niciun port detectat pana acum
        } catch (RuntimeException e) {
            Logger.logWarning("SerialUtils", "continut gresit in " + lastDetectedFile);
        }
        Vector ports = new Vector();
        for (int i = 0; i < filters.size(); i++) {
            try {
                // A filter that names an existing port is taken as is, without the serial type
                // check applied below.
                CommPortIdentifier.getPortIdentifier((String) filters.get(i));
                ports.add(filters.get(i));
            } catch (NoSuchPortException e) {
                // nu e numele unui port
            }
        }
        Enumeration en = CommPortIdentifier.getPortIdentifiers();
        while (en.hasMoreElements()) {
            CommPortIdentifier id = (CommPortIdentifier) en.nextElement();
            for (int i = 0; i < filters.size(); i++) {
                // contains keeps a port from being listed twice; find matches anywhere in the
                // name, so "ttyUSB." matches "ttyUSB0".
                if (id.getPortType() == CommPortIdentifier.PORT_SERIAL && !ports.contains(id.getName())
                    && Pattern.compile((String) filters.get(i)).matcher(id.getName()).find()) {
                    ports.add(id.getName());
                }
            }
        }
        for (int i = 0; i < ports.size(); i++) {
            names.add(ports.get(i));
            speedsFor.add(speeds);
        }

        Set tried = new HashSet();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            Integer[] s = (Integer[]) speedsFor.get(i);
            for (int j = 0; j < s.length; j++) {
                // Skips pairs already tried: if "ttyUSB0 9600" was tried from the saved file,
                // ttyUSB0 with speeds {9600, 19200} is tried again only at 19200.
                if (!tried.add(name + " " + s[j])) {
                    continue;
                }
                SerialPortInstance instance = open(name, s[j].intValue(), detector, builder);
                if (instance != null) {
                    try {
                        // A failure to save is only logged; the open port is still returned.
                        FileUtils.writeTextToFile(lastDetectedFile, name + " " + s[j]);
                    } catch (IOException e) {
                        Logger.logException("SerialUtils", e);
                    }
                    return instance;
                }
            }
        }
        return null;
    }

    private static SerialPortInstance open(String name, int speed, SerialDeviceDetector detector, SerialIOBuilder builder) {
        Logger.logVerbose("SerialUtils", "detectie pe " + name + " la " + speed);
        SerialPort port = null;
        try {
            // Waits up to 2000 ms for the port, then sets 8 data bits, 1 stop bit and no parity.
            port = (SerialPort) CommPortIdentifier.getPortIdentifier(name).open("ecr", 2000);
            port.setSerialPortParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            SerialReader reader = builder.buildReader(port, port.getInputStream());
            SerialWriter writer = builder.buildWriter(port, port.getOutputStream());
            if (detector.detectDevice(reader, writer)) {
                Logger.logVerbose("SerialUtils", "aparat gasit pe " + name + " la " + speed);
                return new SerialPortInstance(port, reader, writer);
            }
        } catch (Exception e) {
            // Busy ports, unsupported speeds and detector failures all count as no device here.
            Logger.logVerbose("SerialUtils", name + " la " + speed + ": " + e);
        }
        // A port that was opened but not returned is closed, so later candidates can open it.
        if (port != null) {
            port.close();
        }
        return null;
    }
}
