/*
 * Serial-port discovery and opening for a cash register, plus small file-based persistence helpers
 * and a background archiver for receipt logs. getEcrPortParams puts the last detected settings
 * first and then lists every matching port at each speed; detect opens one candidate through the
 * PureJavaComm or RXTX path, probes it, and on success stores those settings for the next call.
 * Configuration values go through java.util.Properties files, and other state is saved as
 * Java-serialized objects in relative paths. saveLog writes one file per receipt under a "bonuri"
 * directory. The archiver thread later groups those files by their date prefix, moves each group
 * to a directory and zips it.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.SerialPort;

import ro.ixsanix.utils.ZipUtils;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.Logger;

public class Utils
{
    /**
     * Baud rates tried for each accepted port, in this order. getSpeeds returns this same array,
     * so changing an element changes what buildPortParams generates.
     */
    public static final Integer[] speeds = {
            4800,
            9600,
            19200,
            38400
    };

    /**
     * Relative path, so it resolves against the process working directory, as do every other file
     * name used here.
     */
    public static final String CONFIG_FILE = "config.txt";
    /**
     * Prefix of the serialized last-detected settings file; a nonzero ECR id is appended, so id 2
     * gives "_ecr_last_detected_2" and id 0 gives the bare prefix.
     */
    public static final String LAST_DETECTED_ECR_FILE = "_ecr_last_detected_";

    /**
     * Accepts names shaped like saveLog output: digit groups NNNN-NN-NN_NN-NN, then "__", an
     * optionally negative 1–5 digit number, "_", a 1–3 digit number and ".log", ignoring case. The
     * zip archives and directories made by the archiver never match, so they are not picked up
     * again.
     */
    private static final Pattern LOG_FILE_PATTERN = Pattern.compile("[0-9]{4}-[0-1][0-9]-[0-3][0-9]_[0-2][0-9]-[0-6][0-9]__[-]?[0-9]{1,5}_[0-9]{1,3}[.]log", Pattern.CASE_INSENSITIVE);

    /**
     * An interrupt ends the wait early; the exception is printed and not rethrown, so callers
     * cannot tell a short sleep from a full one.
     */
    public static void sleep(int ms)
    {
        try {
            Thread.sleep(ms);
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The unchecked cast is on the raw Enumeration returned by the PureJavaComm identifier list.
     */
    @SuppressWarnings("unchecked")
    public static Vector<String> getPorts(PortSettingsPureJava.SerialLibrary library)
    {
        // A TreeSet drops duplicate names and sorts the rest, so the returned Vector is in name
        // order for either library.
        final TreeSet<String> list = new TreeSet<String>();
    
        // A library value not handled below falls through to an empty Vector; a null library makes
        // the switch throw NullPointerException.
        switch(library) {
            case PURE_JAVA:
            {
                Enumeration<CommPortIdentifier> pList = CommPortIdentifier.getPortIdentifiers();
                while(pList.hasMoreElements())
                {
                    CommPortIdentifier cpi = pList.nextElement();
                    if(cpi.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                        list.add(cpi.getName());
                    }
                }

                return new Vector<String>(list);
            }
            case RXTX:
            {
                Enumeration<gnu.io.CommPortIdentifier> pList = gnu.io.CommPortIdentifier.getPortIdentifiers();
                while(pList.hasMoreElements())
                {
                    gnu.io.CommPortIdentifier cpi = pList.nextElement();
                    if(cpi.getPortType() == gnu.io.CommPortIdentifier.PORT_SERIAL) {
                        list.add(cpi.getName());
                    }
                }

                return new Vector<String>(list);
            }
        }

        return new Vector<String>();
    }

    /**
     * @return o lista de valori viteza.
     */
    public static Integer[] getSpeeds()
    {
        return speeds;
    }

    /**
     * @param idEcr ecrId.
     * @param portNames o lista de nume de porturi sau. LLU SAU TTYSX sau COM1X
     * @param rts rts.
     * @param serialLibraryType serialLibraryType.
     * @return Returneaza parametrii pentru porturile
     */
    public static Vector<EcrPortParams> getEcrPortParams(int idEcr, Vector<String> portNames, boolean rts, PortSettingsPureJava.SerialLibrary serialLibraryType)
    {
        // Order matters: the last detected settings, when present, are placed ahead of all
        // generated candidates.
        Vector<EcrPortParams> resultList = new Vector<EcrPortParams>();

        EcrPortParams last = getLastDetected(idEcr);
        System.out.println("last detected " + last);
        if(last != null) {
            resultList.add(last);
        }

        // Passing last as the exclusion keeps that same combination from appearing a second time
        // later in the list.
        resultList.addAll(buildPortParams(portNames, last, rts, serialLibraryType));
        
        return resultList;
    }

    /**
     * Build port params.
     *
     * @param portNames nume sau tipare de porturi acceptate
     * @param except parametri care se exclud
     * @param rts rts
     * @param serialLibraryType serialLibraryType
     * @return parametrii pentru fiecare port acceptat si fiecare viteza
     */
    private static Vector<EcrPortParams> buildPortParams(Vector<String> portNames, EcrPortParams except, boolean rts, PortSettingsPureJava.SerialLibrary serialLibraryType)
    {
        // Only ports the chosen library currently reports are considered; names in portNames that
        // match no present port add nothing.
        Vector<EcrPortParams> resultList = new Vector<EcrPortParams>();
        Vector<String> portNamesAll = getPorts(serialLibraryType);
        for(int x=0; x<portNamesAll.size(); x++) {
            String curentPortName = portNamesAll.get(x);
            boolean accepted = false;
            // Each entry in portNames is used as a regular expression through String.matches,
            // which must match the whole port name. The loop stops at the first entry that
            // matches.
            for(int i=0; i<portNames.size() && !accepted; i++) {
                String portNameOrPrefix = portNames.elementAt(i);
                if(serialLibraryType.equals(PortSettingsPureJava.SerialLibrary.PURE_JAVA)) {
                    // With PURE_JAVA the leading "/dev/" is removed before matching. For example,
                    // "/dev/ttyUSB.*" becomes "ttyUSB.*", which accepts a reported port "ttyUSB0".
                    if(portNameOrPrefix.startsWith("/dev/")) {
                        portNameOrPrefix = portNameOrPrefix.substring(5, portNameOrPrefix.length());
                    }
                }
                if(curentPortName.matches(portNameOrPrefix)) {
                    accepted = true;
                }
            }
            if(accepted) {
                // This local array shadows the field. An accepted port yields one candidate per
                // speed in ascending order, so one port gives 4800, 9600, 19200 and 38400.
                Integer[] speeds = getSpeeds();
                for(int i=0; i<speeds.length; i++) {
                    int curentSpeed = speeds[i];
                    EcrPortParams ecrPortParams = new EcrPortParams(curentPortName, curentSpeed);
                    ecrPortParams.setLibrary(serialLibraryType);
                    ecrPortParams.setRts(rts);
                    // The comparison relies on EcrPortParams.equals; a candidate equal to except
                    // is skipped, and a null except skips nothing.
                    if(except == null || !ecrPortParams.equals(except)) {
                        resultList.add(ecrPortParams);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * @param idEcr idEcr.
     * @return ultimii parametri detectati sau null
     */
    public static EcrPortParams getLastDetected(int idEcr)
    {
        EcrPortParams result = null;
        Object ecrPortParmas;
        // Anything other than an EcrPortParams in the file gives null. That includes a missing
        // file, an unreadable one, and an object of another type.
        if((ecrPortParmas = readObjectFrom(LAST_DETECTED_ECR_FILE + (idEcr == 0 ? "" : idEcr))) instanceof EcrPortParams) {
            result = (EcrPortParams)ecrPortParmas;
        }
        return result;
    }
    
    /**
     * @param ecrPortParams portParams.
     * @param idEcr idEcr.
     */
    public static void setLastDetected(EcrPortParams ecrPortParams, int idEcr)
    {
        // A null argument leaves any earlier saved file untouched; otherwise the file is
        // overwritten with the new settings.
        if(ecrPortParams != null)
        {
            writeObjectTo(ecrPortParams, LAST_DETECTED_ECR_FILE + (idEcr == 0 ? "" : idEcr));
        }
    }

    /**
     * Opens the port described by params, probes for a response, and returns the open instance;
     * the caller then owns it and must close it. On every failure path the port is closed again
     * and null is returned, including a null library, whose switch NullPointerException lands in
     * the catch.
     */
    public static EcrPortInstanse detect(EcrPortParams params, int idEcr)
    {
        EcrPortInstanse portInstanse = null;
        try {
            PortSettingsPureJava portSettings = null;

            switch(params.getLibrary()) {
                case PURE_JAVA:
                    portSettings = new PortSettingsPureJava();
                    portSettings.setSpeed(params.getSpeed());
                    portSettings.setSerialLibraryType(PortSettingsPureJava.SerialLibrary.PURE_JAVA);
                    portSettings.setName(params.getName());
                    portSettings.setRTS(params.isRts());
                    portInstanse = initPortPureJava(portSettings);
                    break;
                case RXTX:
                    // The RXTX path stores a PortSettingsRxtx in the PortSettingsPureJava
                    // variable, so the same setters and later logging work for both libraries.
                    portSettings = new PortSettingsRxtx();
                    portSettings.setSpeed(params.getSpeed());
                    portSettings.setSerialLibraryType(PortSettingsPureJava.SerialLibrary.RXTX);
                    portSettings.setName(params.getName());
                    portSettings.setRTS(params.isRts());
                    portInstanse = initPortRxtx(portSettings);
                    break;
            }

            // Both init methods return null rather than throwing when the port can't be opened.
            if(portInstanse == null) {
                return null;
            }

            Logger.logVerbose(getClassName(), ">>>>>>>>>>>>>>>>>>>>> DETECTARE CASA cu id " + idEcr + " : port="
                    + portSettings.getName() + " speed=" + portSettings.getSpeed() + " <<<<<<<<<<<<<<<<<<<");

            // A port that opens but gives no valid answer is closed, so a failed candidate does
            // not stay held while the next one is tried.
            if(!probeEcr(portInstanse.getWriter(), portInstanse.getReader())) {
                Logger.logVerbose(getClassName(), ">>>>> casa cu id " + idEcr + " NU a fost detectata!");
                portInstanse.close();
                return null;
            }
            Logger.logVerbose(getClassName(), ">>>>> casa cu id " + idEcr + " a fost detectata pe port " + portSettings.getName() + " viteza " + portSettings.getSpeed());
            // Only a successful probe updates the saved settings, so getEcrPortParams puts these
            // settings first on its next call.
            setLastDetected(params, idEcr);
            return portInstanse;
        }
        catch(Exception e) {
            if(portInstanse != null) {
                portInstanse.close();
            }
            Logger.logWarning(Utils.class.getName(), e.toString());
            return null;
        }
    }

    /**
     * @param portSettings portSettings.
     * @return instanta portului deschis sau null
     */
    public static EcrPortInstanse initPortPureJava(PortSettingsPureJava portSettings)
    {
        // Null settings, a null port name, a port that is absent or busy, and any setup error all
        // end with null. The missing-name and missing-port cases throw only so that they reach the
        // shared cleanup in the catch.
        if(portSettings == null) {
            return null;
        }

        Logger.logVerbose(getClassName(), ">>>>>>>>>>>>>>>>>>> INITIALIZARE: port=" + portSettings.getName() + " speed="
                + portSettings.getSpeed() + " <<<<<<<<<<<<<<<<<<");

        SerialPortWrapper wrapper = null;
        try
        {
            final String portName = portSettings.getName();

            if(portName == null)
            {
                Logger.logWarning(getClassName(), ">>>>> nume port = null");
                throw new NullPointerException();
            }

            SerialPort serialPort = null;
            Enumeration<?> ltESp = CommPortIdentifier.getPortIdentifiers();
            while(ltESp.hasMoreElements())
            {
                CommPortIdentifier cpi = (CommPortIdentifier)ltESp.nextElement();
                // A port is chosen only when both the port type from the settings and the exact
                // name (no pattern) match.
                if(cpi.getPortType() == portSettings.getPortType() && cpi.getName().equals(portName))
                {
                    Logger.logInfo(Utils.class.getName(), ">>>>> Opening port: " + portName);
                    // The string is the owner name passed to open, and 2000 is how many
                    // milliseconds open waits if another owner holds the port.
                    serialPort = (SerialPort)cpi.open("datecs2GenPureJava", 2000);
                    break;
                }
            }

            if(serialPort == null)
            {
                Logger.logWarning(Utils.class.getName(), "port indisponibil");
                throw new NoSuchPortException();
            }

            // The raw port is attached to the wrapper before RTS and line parameters are set; the
            // streams are taken only after that configuration.
            wrapper = new SerialPortPureJavaImpl();
            wrapper.setRealSerialPort(serialPort);
            wrapper.setRTS(portSettings.isRTS());
            wrapper.setSerialPortParams(portSettings.getSpeed(), portSettings.getDataBits(), portSettings.getStopBits(), portSettings.getPariry());
            InputStream is = wrapper.getInputStream();
            OutputStream os = wrapper.getOutputStream();

            Logger.logInfo(Utils.class.getName(), ">>>>> Initializare port corecta");
            return new EcrPortInstanse(is, os, wrapper, portSettings);
        }
        catch(Exception e)
        {
            // Before the wrapper exists this call closes nothing; afterwards it closes the
            // wrapper, which holds the opened port.
            closeAll(null, null, wrapper);
            Logger.logWarning(Utils.class.getName(), ">>>>> Eroare de initializare port, portul se va inchide");
            Logger.logWarning(Utils.class.getName(), e.toString());
            return null;
        }
    }
    /**
     * @param portSettings portSettings.
     * @return instanta portului deschis sau null
     */
    public static EcrPortInstanse initPortRxtx(PortSettingsPureJava portSettings)
    {
        // Same sequence as initPortPureJava, using the gnu.io classes and a different owner name;
        // the NoSuchPortException thrown here again only routes control to the catch.
        if(portSettings == null) {
            return null;
        }

        Logger.logVerbose(getClassName(), ">>>>>>>>>>>>>>>>>>> INITIALIZARE: port=" + portSettings.getName() + " speed="
                + portSettings.getSpeed() + " <<<<<<<<<<<<<<<<<<");

        SerialPortWrapper wrapper = null;
        try
        {
            final String portName = portSettings.getName();

            if(portName == null)
            {
                Logger.logWarning(getClassName(), ">>>>> nume port = null");
                throw new NullPointerException();
            }

            gnu.io.SerialPort serialPort = null;
            Enumeration<?> ltESp = gnu.io.CommPortIdentifier.getPortIdentifiers();
            while(ltESp.hasMoreElements())
            {
                gnu.io.CommPortIdentifier cpi = (gnu.io.CommPortIdentifier)ltESp.nextElement();
                if(cpi.getPortType() == portSettings.getPortType() && cpi.getName().equals(portName))
                {
                    Logger.logInfo(Utils.class.getName(), ">>>>> Opening port: " + portName);
                    serialPort = (gnu.io.SerialPort)cpi.open("datecs2ndGenRxtx", 2000);
                    break;
                }
            }

            if(serialPort == null)
            {
                Logger.logWarning(Utils.class.getName(), "port indisponibil");
                throw new NoSuchPortException();
            }

            wrapper = new SerialPortRxtxImpl();
            wrapper.setRealSerialPort(serialPort);
            wrapper.setRTS(portSettings.isRTS());
            wrapper.setSerialPortParams(portSettings.getSpeed(), portSettings.getDataBits(), portSettings.getStopBits(), portSettings.getPariry());
            InputStream is = wrapper.getInputStream();
            OutputStream os = wrapper.getOutputStream();

            Logger.logInfo(Utils.class.getName(), ">>>>> Initializare port corecta");
            return new EcrPortInstanse(is, os, wrapper, portSettings);
        }
        catch(Exception e)
        {
            closeAll(null, null, wrapper);
            Logger.logWarning(Utils.class.getName(), ">>>>> Eroare de initializare port, portul se va inchide");
            Logger.logWarning(Utils.class.getName(), e.toString());
            return null;
        }
    }

    /**
     * Trimite TAKE_MESSAGE_BK pana la un raspuns valid, cel mult 2 secunde.
     *
     * @param writer Writer
     * @param reader Reader
     * @return true daca s-a primit un raspuns valid
     */
    @Deprecated
    private static boolean probeEcr(Writer writer, Reader reader)
    {
        try
        {
            // Each pass sends the message again and waits through reader.read(100); the loop ends
            // at the first valid reply or once 2000 ms have passed since the start.
            long time = System.currentTimeMillis();
            while((System.currentTimeMillis() - time) < 2000L)
            {
                writer.writetoport(Constants.TAKE_MESSAGE_BK);
                ArrivedMessage result = reader.read(100);
                // A null result would throw here, and that is handled like any other exception:
                // the probe reports false.
                if(result.isValid()) {
                    return true;
                }
            }
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.logWarning(getClassName(), e.toString());
            return false;
        }
    }

    /**
     * @param is InputStream.
     * @param os OutPutStream.
     * @param sp serialPort.
     */
    public static void closeAll(InputStream is, OutputStream os, SerialPortWrapper sp)
    {
        // Each resource is closed in its own try, so a failure closing one still lets the others
        // close; null arguments are skipped.
        try
        {
            if(is != null) {
                is.close();
            }
        }
        catch(Throwable e)
        {
            Logger.logWarning(getClassName(), e.toString());
        }
        try
        {
            if(os != null) {
                os.close();
            }
        }
        catch(Throwable e)
        {
            Logger.logWarning(getClassName(), e.toString());
        }
        try
        {
            if(sp != null) {
                sp.close();
            }
        }
        catch(Throwable e)
        {
            Logger.logWarning(getClassName(), e.toString());
        }
    }

    /**
     * Load prop.
     *
     * @param propertyName Nume
     * @param configFile configFile
     * @return Valoarea
     */
    public static String load(String propertyName, String configFile)
    {
        // Empty string is the result both for a missing property and when loading fails. A missing
        // file is not a failure, because loadConfiguration returns empty Properties in that case.
        String result = "";
        try
        {
            Properties properties = loadConfiguration(configFile);
            result = properties.getProperty(propertyName, "");
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return result;
    }
    
    /**
     * Load prop.
     *
     * @param propertyName Nume
     * @return Valoarea
     */
    public static String load(String propertyName)
    {
        return load(propertyName, Utils.CONFIG_FILE);
    }
    
    /**
     * Load prop.
     *
     * @param propertyName Nume
     * @return Valoarea
     */
    public static int loadAsInt(String propertyName)
    {
        // A missing property loads as "" and fails to parse, as does text such as "abc", so both
        // give 0.
        int result = 0; 
        try {
            result = Integer.parseInt(load(propertyName));
        } catch (NumberFormatException nfe) { }
        return result;
    }

    /**
     * Store prop.
     *
     * @param propertyName Nume
     * @param propertyValue Valoarea
     * @param configFile configFile
     */
    public static void save(String propertyName, String propertyValue, String configFile)
    {
        try
        {
            // The whole file is read, one key is changed and the whole file is written back.
            // Comments from the old file are dropped, because Properties.load discards them and
            // store writes only its own header and a timestamp.
            Properties properties = loadConfiguration(configFile);
            // A null name or value writes nothing; the check comes after loading, so the file has
            // already been read.
            if(propertyName == null || propertyValue == null)
            {
                return;
            }
            properties.setProperty(propertyName, propertyValue);
            try
            {
                // Opening the stream truncates the file, so keys loaded above are kept only
                // because store writes the full Properties object back.
                FileOutputStream out = new FileOutputStream(configFile);
                try {
                    properties.store(out,
                            "ECR ONLINE PROPERTIES");
                } finally {
                    out.close();
                }
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
        } catch (Throwable e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Store prop.
     *
     * @param propertyName Nume
     * @param propertyValue Valoarea
     */
    public static void save(String propertyName, String propertyValue)
    {
        save(propertyName, propertyValue, Utils.CONFIG_FILE);
    }

    /**
     * Load Propertis.
     *
     * @param configFile configFile
     * @return Fisierul de proprietati
     */
    public static Properties loadConfiguration(String configFile)
    {
        Properties prop = new Properties();
        try
        {
            // Any error, including a missing file, is swallowed and yields an empty or partly
            // loaded Properties; callers cannot tell absence from failure.
            FileInputStream in = new FileInputStream(configFile);
            try {
                prop.load(in);
            } finally {
                in.close();
            }
        } catch (Throwable e)
        {
        }

        return prop;
    }

    /**
     * Citeste lista de produse.
     *
     * @param prodListFile Fisierul
     * @return lista
     */
    @SuppressWarnings({
            "rawtypes"
    })
    public synchronized static List getProductsFor(String prodListFile)
    {
        // Synchronized static, so this shares the Utils.class lock with setProductsFor and cannot
        // interleave with it. A missing or unreadable file, or one holding a non-Vector, gives a
        // fresh empty Vector.
        Vector productsVector = new Vector();
        Object productsObject;
        if((productsObject = readObjectFrom(prodListFile)) instanceof Vector)
        {
            productsVector = (Vector)productsObject;
        }
        return productsVector;
    }

    /**
     * Salveaza.
     *
     * @param products products.
     * @param prodListFile prodListFile.
     */
    @SuppressWarnings({
            "rawtypes"
    })
    public synchronized static void setProductsFor(Collection products, String prodListFile)
    {
        // A null collection is stored as an empty Vector, so a later getProductsFor reads back an
        // empty list rather than null. Elements must be serializable; otherwise writeObjectTo
        // silently writes nothing usable.
        if(products == null)
        {
            products = new Vector();
        }
        writeObjectTo(products, prodListFile);
    }

    /**
     * @param file file.
     * @return obiectul citit sau null
     */
    public static Object readObjectFrom(String file)
    {
        // Returns null when the file is missing (silently) or when reading fails (stack trace
        // printed); the stream is closed in every case where it was opened.
        Object result = null;
        ObjectInput in = null;
        try
        {
            in = new ObjectInputStream(new FileInputStream(file));
            result = in.readObject();
        }
        catch(FileNotFoundException fnfe)
        {
            // is normal sa se arunce . EROARE
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // nu prea e chiar asa de normal
        }
        finally
        {
            try
            {
                if(in != null)
                {
                    in.close();
                }
            }
            catch(Exception e)
            {
                // nu se face nimic
            }
        }
        return result;
    }

    /**
     * Write valoarea.
     *
     * @param objectToWrite objectToWrite
     * @param filename filename
     */
    public static void writeObjectTo(Object objectToWrite, String filename)
    {
        // Every exception is swallowed, so callers get no signal that a write failed. Closing the
        // ObjectOutputStream flushes the buffered stream before the file is closed.
        try
        {
            ObjectOutput out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
            try
            {
                out.writeObject(objectToWrite);
            }
            finally
            {
                out.close();
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * @return numele clasei
     */
    public static String getClassName()
    {
        return Utils.class.getName();
    }

    /**
     * Imparte textul in linii nevide, fara spatii la capete, separate de '\n' sau '\r'.
     *
     * @param str str
     * @return liniile
     */
    public static Vector<String> getLines(String str)
    {
        Vector<String> list = new Vector<String>();

        if(str != null)
        {
            // Turning '\r' into '\n' first lets CR, LF and CRLF endings all split the same way;
            // CRLF leaves empty pieces, which the length check drops. For example, "a\r\n b \n\nc"
            // gives a, b, c.
            str = str.replace('\r','\n');
            String[] result = str.split("\n");
            for(int x=0; x<result.length; x++)
            {
                String item = result[x].trim();
                if(item != null)
                { 
                    if(item.length() > 0) list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * Writes msg to its own file named from the formatted date, "__", nrBon, "_", nrZ and ".log",
     * in directory "bonuri" plus nrCasa (nothing appended for 0). For example, nrBon 12, nrZ 3 and
     * nrCasa 2 give "bonuri2/<formatted date>__12_3.log". Errors are only logged.
     */
    public static void saveLog(String msg, int nrBon, int nrZ, Date date, int nrCasa)
    {
        String fileNAme = Formatters.currentDateAndTimeForFileSystem.format(date) + "__" + nrBon + "_" + nrZ + ".log";
        try {
            String dirName = "bonuri" + (nrCasa == 0 ? "" : nrCasa) + File.separator;
            // The directory is created when missing, including on the first save for a new
            // register number.
            new File(dirName).mkdirs();
            // Serializes the writes made by concurrent saveLog callers.
            synchronized(archiveLock) {
                FileUtils.writeTextToFile(dirName + fileNAme, msg);
            }
        } catch (Exception e) {
            Logger.logWarning(getClassName(), e.toString());
        }
    }

    /**
     * Assigned during class initialization, so it is already set when saveLog runs, even though it
     * is declared below it.
     */
    private static final Object archiveLock = new Object();

    /**
     * Lists the regular files in the register's "bonuri" directory whose names match
     * LOG_FILE_PATTERN, sorted by path. A missing directory gives an empty list.
     */
    public static ArrayList<LogFile> getCurrentLogsFiles(int nrCasa)
    {
        ArrayList<LogFile> result = new ArrayList<LogFile>();
        File file = new File("bonuri" + (nrCasa == 0 ? "" : nrCasa));
        if(file.exists() && file.isDirectory()) {
            File[] files = file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if(pathname != null && pathname.exists() && pathname.isFile()) {
                        Matcher matcher;
                        if((matcher = LOG_FILE_PATTERN.matcher(pathname.getName())).matches()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
            // Sorting by path orders the files by name, so files that share the leading date text
            // end up next to each other, which the archiver's grouping depends on.
            Arrays.sort(files);
            for(int x=0; x<files.length; x++) {
                File file2 = files[x];
                LogFile logFile = new LogFile();
                String name = file2.getName();
                logFile.setFile(file2);
                // For a name "<formatted date>__12_3.log", dataAll is everything before "__", nrZ
                // is taken as "12" (the text between "__" and the next '_') and nrBon as "3" (the
                // text up to the '.').
                logFile.setDataAll(name.substring(0, name.indexOf("__")));
                String nrZ = null; {
                    String str = name;
                    int i = str.indexOf("__") + 2;
                    int x2 = str.indexOf("_", i);
                    if(i != -1) {
                        nrZ = str.substring(i, x2);
                    }
                }
                logFile.setNrZ(nrZ);
                String nrBon = null; {
                    String str = name;
                    int i = str.indexOf("__");
                    i = i+2;
                    i = str.indexOf("_", i) + 1;
                    int x2 = str.indexOf(".", i);
                    if(i != -1) {
                        nrBon = str.substring(i, x2);
                    }
                }
                logFile.setNrBon(nrBon);
                // data is the text before the first '_'. This shorter prefix is the key the
                // archiver groups on.
                logFile.setData(name.substring(0, name.indexOf("_")));
                result.add(logFile);
            }
        }
        return result;
    }

    /**
     * Holds the name parts that getCurrentLogsFiles parses from one log file. The private
     * constructor means only Utils creates instances; dataAll and nrBon have no getters and appear
     * only in toString.
     */
    static final class LogFile
    {
        private File file;
        private String dataAll;
        private String nrBon;
        private String nrZ;
        private String data;

        private LogFile() {
        }

        public final String getData() {
            return data;
        }
        public final void setData(String data) {
            this.data = data;
        }
        public final void setDataAll(String dataAll) {
            this.dataAll = dataAll;
        }
        public final void setNrBon(String nrBon) {
            this.nrBon = nrBon;
        }
        public final String getNrZ() {
            return nrZ;
        }
        public final void setNrZ(String nrZ) {
            this.nrZ = nrZ;
        }
        public final File getFile() {
            return file;
        }
        public final void setFile(File file) {
            this.file = file;
        }
        @Override
        public final String toString() {
            return "LogFile{" +
                    "source='" + file + '\'' +
                    ", dataAll='" + dataAll + '\'' +
                    ", data='" + data + '\'' +
                    ", nrZ='" + nrZ + '\'' +
                    ", nrBon='" + nrBon + '\'' +
                    '}';
        }
    }

    /**
     * Only one archiver thread is ever started. The synchronized null check ignores later calls,
     * including calls with a different nrCasa.
     */
    private static Thread archiverThread;
    public static synchronized void startEcrLoggsArchivatorThread(final int nrCasa)
    {
        if(archiverThread != null) {
            return;
        }
        archiverThread = new Thread() {
            @Override
            public void run() {
                // The first scan runs five minutes after start; after that the loop scans every
                // two hours and never exits.
                Utils.sleep(300000); // 5 minute
                final int ecrLoggsArchivatorSleepTime = 7200000; //2 ore
                ArrayList<LogFile> forComareFiles = new ArrayList<LogFile>();
                while(true) {
                    ArrayList<LogFile> files = getCurrentLogsFiles(nrCasa);
                    // Walks the sorted files and collects each run that shares the same data
                    // prefix. A run is archived only when a file with a different prefix follows
                    // it, so the newest prefix's files stay in place until a later prefix appears.
                    if(files.size() > 0) {
                        forComareFiles.clear();
                        forComareFiles.add(files.get(0));
                        for(int x=1; x<files.size(); x++) {
                            LogFile forCompare = files.get(x);
                            String data2 = forCompare.getData();
                            String data1 = forComareFiles.get(0).getData();
                            if(data2.equals(data1)) {
                                forComareFiles.add(forCompare);
                            } else {
                                String nrZStart = forComareFiles.get(0).getNrZ();
                                String nrZEnd = forComareFiles.get(forComareFiles.size()-1).getNrZ();
                                // A register number of "-1" is written as "0" in the archive name.
                                if(nrZStart.equals("-1"))
                                    nrZStart = "0";
                                if(nrZEnd.equals("-1"))
                                    nrZEnd = "0";
                                String filePart;
                                // Equal first and last numbers give a single value, for example
                                // "5"; otherwise a range such as "5-7" is used. The directory is
                                // then "bonuri<n>/<data>__5-7".
                                if(nrZStart.equals(nrZEnd))
                                    filePart = nrZStart;
                                else
                                    filePart = nrZStart + '-' + nrZEnd;
                                File[] files2Move = new File[forComareFiles.size()];
                                for(int y=0; y<forComareFiles.size(); y++) {
                                    files2Move[y] = forComareFiles.get(y).getFile();
                                }
                                String dirName = "bonuri" + (nrCasa == 0 ? "" : nrCasa) + File.separator + forComareFiles.get(0).getData() + "__" + filePart;
                                // The group's files are moved into that directory, the directory
                                // is zipped to a sibling ".zip", and the directory is then
                                // removed. If zipping throws, the partial zip is deleted and the
                                // error is logged.
                                FileUtils.moveFilesToDir(files2Move, new File(dirName), true);
                                String zipFile = dirName + ".zip";
                                try {
                                    ZipUtils.zipCreateRecursive(dirName, zipFile);
                                } catch (Exception e) {
                                    Logger.logException(getClassName(), e);
                                    FileUtils.removeFileRecurse(new File(zipFile));
                                }
                                FileUtils.removeFileRecurse(new File(dirName));
                                // The file that ended the run starts the next group.
                                forComareFiles.clear();
                                forComareFiles.add(forCompare);

                            }
                        }
                    }
                    Utils.sleep(ecrLoggsArchivatorSleepTime);
                }
            }
        };
        archiverThread.start();
    }

    /**
     * Reads one serialized object from the products file and discards it, so the only visible
     * result is a logged exception when the file is missing, unreadable or refers to unknown
     * classes.
     */
    public static final void main(String[] args)
    {
        try {
            File file = new File("_ecr_persistent_products_list_");
            ObjectInputStream out = new ObjectInputStream(new FileInputStream(file));
            out.readObject();
            out.close();
        } catch (IOException e) {
            Logger.logException("Main", e);
        } catch (ClassNotFoundException e) {
            Logger.logException("Main", e);
        }

    }
}
