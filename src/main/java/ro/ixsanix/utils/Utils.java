/*
 * Static helpers shared across the program: number formatting and parsing, hex and MD5 text, image
 * loading and scaling, command-line lookup, external process launching, XML import, SQL list and
 * lock helpers, weighing-scale barcode parsing and assorted string routines. The
 * getString…Decimals methods pick a shared Formatters instance from numbersUseThousandsSeparator
 * and, in several of them, forceShowAllDecimals. They then pass the text through
 * switchDecimalSimbols, which swaps '.' and ',' only when forceDotAsDecimalPoint is set and
 * isDecimalPointComma is true. The static block fills isDecimalPointComma at class load by
 * formatting 0.01 once, using the initial field values. The public static flags and
 * localComputerName are global mutable state, so changing them affects every later call.
 */
package ro.ixsanix.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JTextField;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.ixsanix.utils.sql.SqlUtils;
import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class Utils extends LangRoAll
{
    /**
     * Set by the static block below from the separator the two-decimal formatter produces;
     * switchDecimalSimbols swaps separators only while this is true.
     */
    static public boolean	isDecimalPointComma;


    /**
     * este utilizata pentru a putea forta mereu punctul ca separatori de decimale
     */
    static public boolean forceDotAsDecimalPoint=true;

    /**
     * se foloseste pentru afisarea numerelor cu separatorii de mii
     */
    static public boolean numbersUseThousandsSeparator = false;

    /**
     * When true, the getString…Decimals methods that read it pick the NO_TRUNC formatters, and
     * getStringXDecimals uses '0' instead of '#' pattern digits, which in a DecimalFormat pattern
     * keeps trailing zeros.
     */
    static public boolean forceShowAllDecimals= false;

    /**
     * Folder prefix for images; getImageResource and getImageFromDisk prepend the same literal
     * text.
     */
    public static final String IMAGES_PREFIX = "images/";
     
    /**
     * 64K
     */
    public static final int    BUFFER_SIZE             = 65536;

    /**
     * Copies the vector in index order into an array of the same size; an element that is not a
     * String makes the cast throw ClassCastException.
     */
    public static String[] getStringArray(Vector vector)
    {
        String[] strings = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++)
        {
            strings[i] = (String) vector.elementAt(i);
        }
        return strings;
    }

    /**
     * Returns "" only for an exact zero, 0.0 or -0.0, since -0.0 == 0.0 is true; any other value,
     * even 0.0001, goes to getString3Decimals.
     */
    public static String getFloatStringOrEmpty3Decimals(double value)
    {
        if (value==0.000) return "";
        return Utils.getString3Decimals(value);
    }

    /**
     * Same rule with two decimals: only an exact zero becomes the empty string.
     */
    public static String getFloatStringOrEmpty2Decimals(double value)
    {
        if (value==0.00) return "";
        return Utils.getString2Decimals(value);
    }

    /**
     * Runs after the flag fields above are initialised, while isDecimalPointComma is still false,
     * so getDecimalSeparator sees the formatter's own output unswitched and reports its native
     * separator. Example: a formatter that writes "0,01" sets the flag to true, after which
     * formatted numbers get '.' as the decimal point.
     */
    static
    {
        if (Utils.getDecimalSeparator()==',')
            isDecimalPointComma=true;
        else
            isDecimalPointComma=false;
    }


    /**
     * Looks the name up through the current thread's context class loader, so it is a classpath
     * path without a leading slash, and the result is null when nothing matches.
     */
    public static InputStream getResource(String resourceName)
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader.getResourceAsStream(resourceName);

    }

    /**
     * Hashes the string's bytes in the platform default charset with MD5 and returns the 16 digest
     * bytes in hexArrayAsString form: 16 uppercase two-digit pairs, each followed by a space, 48
     * characters in all. Returns null if the MD5 algorithm is unavailable.
     */
    public static String encodeString(String str)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());

            byte[] mdbytes = md.digest();

            return hexArrayAsString(mdbytes);

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Writes each byte as two uppercase hex digits followed by one space, so the result ends with
     * a space; bytes {0x0A, (byte)0xFF} give "0A FF " and an empty array gives "".
     */
    public static String hexArrayAsString(byte[] arrayb)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arrayb.length; i++)
        {
            String sbyte = hexString(arrayb[i]);
            sb.append(sbyte);
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Same layout as hexArrayAsString, applied to the string's bytes in the platform default
     * charset; "AB" gives "41 42 ".
     */
    public static String decStringAsString(String str)
    {
        StringBuffer sb = new StringBuffer();
        byte[] byteArray = str.getBytes();

        for (int i = 0; i < byteArray.length; i++)
        {
            String sbyte = hexString(byteArray[i]);
            sb.append(sbyte);
            sb.append(' ');
        }
        return sb.toString();
    }

    /*
     * Gets small ints as hex digits in a string
     */

    public static String hexString(byte b)
    {
        // Builds exactly two characters: the first pass takes the high nibble, the second the low
        // one. Masking with 0xf after the shift removes the sign bits a negative byte carries, so
        // (byte)0xFF gives 15 and 15, "FF", and (byte)0x3C gives "3C".
        StringBuffer sb = new StringBuffer(2);
        for (int j=0; j<2; j++)
        {
            byte digit;
            if (j==0)
                digit = (byte)((b >> 4) & 0xf);
            else
                digit = (byte)(b & 0xf);
            // Every value 0 to 15 has a case, so each pass appends exactly one digit.
            switch (digit)
            {
                case 0:
                    sb.append('0');
                    break;
                case 1:
                    sb.append('1');
                    break;
                case 2:
                    sb.append('2');
                    break;
                case 3:
                    sb.append('3');
                    break;
                case 4:
                    sb.append('4');
                    break;
                case 5:
                    sb.append('5');
                    break;
                case 6:
                    sb.append('6');
                    break;
                case 7:
                    sb.append('7');
                    break;
                case 8:
                    sb.append('8');
                    break;
                case 9:
                    sb.append('9');
                    break;
                case 10:
                    sb.append('A');
                    break;
                case 11:
                    sb.append('B');
                    break;
                case 12:
                    sb.append('C');
                    break;
                case 13:
                    sb.append('D');
                    break;
                case 14:
                    sb.append('E');
                    break;
                case 15:
                    sb.append('F');
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Resolves "images/" plus the name on the classpath through the context class loader, not from
     * disk, and wraps the resulting URL in an icon.
     */
    public static ImageIcon getImageResource(String resourceName)
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader.getResource("images/"+resourceName);       
        return new ImageIcon(url);
    }

    /**
     * Looks in an images folder relative to the process working directory; returns null when the
     * file is absent, otherwise an icon loaded from the file's URL.
     */
    public static ImageIcon getImageFromDisk(String resourceName) throws MalformedURLException
    {
        File tempFile = new File("images/"+resourceName);

        if (!tempFile.exists()) //file does not exist
        {
            return null;
        }
        //gets the absolute file path as string
        String filePath = tempFile.getAbsolutePath();      

        URL url = tempFile.toURI().toURL();
        return new ImageIcon(url);
    }

    /**
     * Uses the path as given, so a relative path still resolves against the working directory;
     * returns null when no file exists there, otherwise loads the icon from the absolute path.
     */
    public static ImageIcon getImageFromDiskAbsolutePath(String absolutePath) throws MalformedURLException
    {         
        File tempFile = new File(absolutePath);

        if (!tempFile.exists()) //file does not exist
        {
            return null;
        }
        //gets the absolute file path as string
        String filePath = tempFile.getAbsolutePath();      
      
        return new ImageIcon(filePath);
    }
    
    /**
     * returneaza null daca nu reuseste sa incarce imaginea
     * @param absolutePath
     * @param width
     * @param height
     * @return
     */
    public static ImageIcon getImageFromDiskAbsolutePath(String absolutePath,int width,int height)
    {         
        ImageIcon imageIcon=null;
        
        try
        {
            // ImageIO.read returns null for a format no installed reader handles; the next line
            // then throws NullPointerException, which the catch logs, and the method returns null.
            BufferedImage img = ImageIO.read(new File(absolutePath));
            // Scales to exactly width by height without keeping the aspect ratio; SCALE_SMOOTH
            // favours quality over speed.
            Image resizedImage = img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
            imageIcon = new ImageIcon(resizedImage);
        }
        catch (Exception e)
        {
            Logger.logException(Utils.class.getName(),e);
        }        
      
        return imageIcon;
    }

    /**
     * Creates the directory chain if it is missing and refuses a path that is a regular file. It
     * then writes the buffer to outDir/fileName in the platform default charset, replacing any
     * existing file.
     */
    public static void writeBuffer(StringBuffer stringBuffer, String outDir, String fileName) throws IOException
    {
        File outDirFile = new File(outDir);
        if (!outDirFile.exists())
        {
            outDirFile.mkdirs();
        }
        // A pre-existing regular file at outDir makes exists() true, skips mkdirs and is caught
        // here.
        if (outDirFile.isFile())
            throw new IOException("directory exists but it is a file");

        File file = new File(outDir + File.separator + fileName);
        FileWriter fw = new FileWriter(file);
        try
        {

        // Copies the buffer out in chunks of at most BUFFER_SIZE chars through one reused array;
        // 150000 chars are written as 65536, 65536 and 18928.
        char[] ca = new char[BUFFER_SIZE];

        int start = 0;
        int len = 0;
        int nleft = stringBuffer.length();
        while (nleft > 0)
        {
            len = Math.min(nleft, BUFFER_SIZE);

            stringBuffer.getChars(start, start + len, ca, 0);
            fw.write(ca, 0, len);
            start += len;
            nleft -= len;
        }
        fw.flush();
        }
        finally
        {
            // Closed in finally so the file handle is released even when a write throws.
            fw.close();
        }
    }


    /**
     * Returns a Date only when Validators.correctDate accepts the text for this format; both a
     * rejected text and a parse failure give null.
     */
    public static Date getDate(String dateString, SimpleDateFormat sdf)
    {
        if (Validators.correctDate(dateString, sdf))
        {
            try
            {
                return sdf.parse(dateString);
            } catch (ParseException e)
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    public static String getCurrentDateAndTimeForPrinter()
    {
        java.util.Date now = new java.util.Date();
        return Formatters.currentDateAndTimeForPrinter.format(now);
    }

    /**
     * Picks one of four formatters from the two flags: forceShowAllDecimals selects the NO_TRUNC
     * variant and numbersUseThousandsSeparator the THOUSANDS variant. The first assignment is
     * overwritten when thousands separators are on, and the text then goes through
     * switchDecimalSimbols.
     */
    public static String getString3Decimals(double value)
    {
        String response=null;
        if (forceShowAllDecimals)
            response=Formatters.NUMBER_3DECIMALS_NO_TRUNC.format(value);
        else
            response=Formatters.NUMBER_3DECIMALS.format(value);
        
        if (numbersUseThousandsSeparator)
        {
            if (forceShowAllDecimals)
                response=Formatters.NUMBER_3DECIMALS_NO_TRUNC_THOUSANDS.format(value);
            else
                response=Formatters.NUMBER_3DECIMALS_THOUSANDS.format(value);
        }
        return switchDecimalSimbols(response);
    }

    /**
     * Uses a NO_TRUNC formatter whatever forceShowAllDecimals says; only the thousands flag
     * changes the choice.
     */
    public static String getString2DecimalsNoTrunc(double value)
    {
        String response=Formatters.NUMBER_2DECIMALS_NO_TRUNC.format(value);
        if (numbersUseThousandsSeparator) 
            response=Formatters.NUMBER_2DECIMALS_NO_TRUNC_THOUSANDS.format(value);

        return switchDecimalSimbols(response);
    }

    public static String getString3DecimalsNoTrunc(double value)
    {
        String response=Formatters.NUMBER_3DECIMALS_NO_TRUNC.format(value);
        if (numbersUseThousandsSeparator) 
            response=Formatters.NUMBER_3DECIMALS_NO_TRUNC_THOUSANDS.format(value);

        return switchDecimalSimbols(response);
    }

    /**
     * Same four-way choice as getString3Decimals with two-decimal formatters; getDecimalSeparator
     * reads this method's output for 0.01.
     */
    public static String getString2Decimals(double value)
    {
        String response=null;
        
        if (forceShowAllDecimals)
        {
            response=Formatters.NUMBER_2DECIMALS_NO_TRUNC.format(value);
        }
        else
        {
            response=Formatters.NUMBER_2DECIMALS.format(value);
        }

        if (numbersUseThousandsSeparator)
        {
            if (forceShowAllDecimals)
                response=Formatters.NUMBER_2DECIMALS_NO_TRUNC_THOUSANDS.format(value);
            else    
                response=Formatters.NUMBER_2DECIMALS_THOUSANDS.format(value);
        }
        return switchDecimalSimbols(response);
    }

    @Deprecated
    public static String getString6Decimals(double value)
    {
        String response=null;
        if (forceShowAllDecimals)
            response=Formatters.NUMBER_6DECIMALS_NO_TRUNC.format(value);
        else
            response=Formatters.NUMBER_6DECIMALS.format(value);

        if (numbersUseThousandsSeparator)
        {
            if (forceShowAllDecimals)
                response=Formatters.NUMBER_6DECIMALS_NO_TRUNC_THOUSANDS.format(value);
            else
                response=Formatters.NUMBER_6DECIMALS_THOUSANDS.format(value);

        }
        return switchDecimalSimbols(response);
    }

    public static String getStringXDecimals(double value,int decimals)
    {
        String result="";
        
        if (decimals==0)
        {
            if (numbersUseThousandsSeparator)
                result="#,##0";
            else    
                result="###0";
        }
        else
        {
            if (numbersUseThousandsSeparator)
                result="#,##0.";
            else    
                result="###0.";
        }
        
        // The decimals part comes from UtilsNoarch.getStringMaxSize, filled with '0' when
        // forceShowAllDecimals is set and with '#' otherwise. In a DecimalFormat pattern '0'
        // always prints and '#' drops trailing zeros, so "###0.##" formats 3.5 as "3.5" while
        // "###0.00" gives "3.50".
        String decimalsString = UtilsNoarch.getStringMaxSize(decimals, "", (forceShowAllDecimals) ? '0' : '#', false);
        
        result+=decimalsString;
        
        // The pattern is applied with the default locale's symbols, so its dot means that locale's
        // decimal separator; switchDecimalSimbols then aligns the text with the global flags.
        DecimalFormat decimalFormat = new DecimalFormat(result);
        result=decimalFormat.format(value);
        
        return switchDecimalSimbols(result);
    }
    
    /**
     * Six-decimal NO_TRUNC output; only the thousands flag changes the formatter.
     */
    public static String getString6DecimalsNoTrunc(double value)
    {
        String response=Formatters.NUMBER_6DECIMALS_NO_TRUNC.format(value);

        if (numbersUseThousandsSeparator)
        {
            response=Formatters.NUMBER_6DECIMALS_NO_TRUNC_THOUSANDS.format(value);
        }
        return switchDecimalSimbols(response);
    }

    /**
     * Five-decimal NO_TRUNC output; only the thousands flag changes the formatter.
     */
    public static String getString5DecimalsNoTrunc(double value)
    {
        String response=Formatters.NUMBER_5DECIMALS_NO_TRUNC.format(value);

        if (numbersUseThousandsSeparator)
        {
            response=Formatters.NUMBER_5DECIMALS_NO_TRUNC_THOUSANDS.format(value);
        }
        return switchDecimalSimbols(response);
    }

    /**
     * Same four-way flag logic as getString3Decimals with ten-decimal formatters.
     */
    public static String getString10Decimals(double value)
    {
        String response=null;
        
        if (forceShowAllDecimals)
            response=Formatters.NUMBER_10DECIMALS_NO_TRUNC.format(value);
        else    
            response=Formatters.NUMBER_10DECIMALS.format(value);

        if (numbersUseThousandsSeparator)
        {
            if (forceShowAllDecimals)
                response=Formatters.NUMBER_10DECIMALS__NO_TRUNC_THOUSANDS.format(value);
            else
                response=Formatters.NUMBER_10DECIMALS_THOUSANDS.format(value);
        }
        return switchDecimalSimbols(response);
    }

    /**
     * Same four-way flag logic as getString3Decimals with four-decimal formatters.
     */
    public static String getString4Decimals(double value)
    {
        String response=null;

        if (forceShowAllDecimals)
            response=Formatters.NUMBER_4DECIMALS_NO_TRUNC.format(value);
        else    
            response=Formatters.NUMBER_4DECIMALS.format(value);

        if (numbersUseThousandsSeparator)
        {
            if (forceShowAllDecimals)
                response=Formatters.NUMBER_4DECIMALS_NO_TRUNC_THOUSANDS.format(value);
            else    
                response=Formatters.NUMBER_4DECIMALS_THOUSANDS.format(value);
        }
        return switchDecimalSimbols(response);
    }

    public static String getString4DecimalsNoTrunc(double value)
    {
        String response=Formatters.NUMBER_4DECIMALS_NO_TRUNC.format(value);
        if (numbersUseThousandsSeparator) 
            response=Formatters.NUMBER_4DECIMALS_NO_TRUNC_THOUSANDS.format(value);        
        return switchDecimalSimbols(response);
    }

    /**
     * metoda trimite in output un sir comun pentru elementele vectorului de array-in primit ca parametru, elementele se
     * separa cu separator
     */
    public static String pasteString(Vector<String> vector, char separator)
    {
        String result = new String();

        // Each element is followed by the separator, and the last separator is cut off after the
        // loop; ["a","b"] with ';' gives "a;b", an empty vector gives "", and a null element is
        // appended as the text "null".
        for (String str : vector)
        {
            result += (str + separator);
        }

        // eliminam separatorul final
        if (result.length() > 0) result = result.substring(0, result.length() - 1);

        return result;
    }

    /**
     * Splits sir with UtilsNoarch.splitString and compares each piece as an int, returning true at
     * the first match; a piece that Integer.parseInt rejects throws NumberFormatException out of
     * the method.
     */
    public static boolean findInt(int value, String sir, char splitter)
    {
        Vector stringElements = UtilsNoarch.splitString(sir, splitter);
        for (int i = 0; i < stringElements.size(); i++)
        {
            String element = (String) stringElements.elementAt(i);
            int numar = Integer.parseInt(element);
            if (numar == value) return true;
        }
        return false;

    }

    /**
     * Joins the two texts with a space, a run of the separator character and another space, aiming
     * at a total of dimMax characters. With dimMax 20, "Total" and "12.50", the run length is
     * 20-5-5-2 = 8; when the texts already fill dimMax the run length is clamped to 0.
     */
    public static String arrange(String str1, String str2, int dimMax, char separator)
    {
        Character c = new Character(separator);

        // avem nevoie de 2 spatii in plus (unul inainte de separatori si unul dupa)
        int diferenta = dimMax - str1.length() - str2.length() - 2;

        if (diferenta < 0) diferenta = 0;

        String spatii = UtilsNoarch.getStringMaxSize(diferenta, "", c, false);
        return str1 + " " + spatii + " " + str2;
    }

    /**
     * Returns size copies of String.class; size 0 gives an empty array and a negative size throws
     * NegativeArraySizeException.
     */
    public static Class[] getStringClass(int size)
    {
        Class[] classes = new Class[size];
        for (int i = 0; i < size; i++)
        {
            classes[i] = String.class;
        }
        return classes;
    }

    /**
     * Boolean.class counterpart of getStringClass, with the same size rules.
     */
    public static Class[] getBooleanClass(int size)
    {
        Class[] classes = new Class[size];
        for (int i = 0; i < size; i++)
        {
            classes[i] = Boolean.class;
        }
        return classes;
    }

    /**
     * Treats args as name/value pairs: only even indexes are compared to pattern, ignoring case,
     * and the value is taken from the next slot. The first match wins, and with no match
     * defaultValue is returned. For args {"-port","8080"} and pattern "-PORT" the result is
     * "8080".
     */
    public static String getCmdlineValue(String pattern, String[] args, String defaultValue)
    {
        for (int i = 0; i < args.length; i += 2)
        {
            String cmd = args[i];
            if (cmd.equalsIgnoreCase(pattern))
            {
                String value = args[i + 1];
                if (value != null)
                {
                    return value;
                } else
                {
                    return defaultValue;
                }

            }
        }
        return defaultValue;
    }

    /**
     * Same pairwise scan as the three-argument form, with null as the default.
     */
    public static String getCmdlineValue(String pattern, String[] args)
    {
        for (int i = 0; i < args.length; i += 2)
        {
            String cmd = args[i];
            if (cmd.equalsIgnoreCase(pattern))
            {
                String value = args[i + 1];
                if (value != null)
                {
                    return value;
                } else
                {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Construieste un vector cu toate argumentele de tip un parametru <pattern> <valueN> care a fost parse-ate din
     * intreaga linie de comanda
     */
    public static Vector getCmdlineValues(String pattern, String[] args, int howManyNecessary, String defaultValue)
    {
        // Collects the value of every matching pair in order, not just the first. The vector is
        // then padded with defaultValue up to howManyNecessary but never shortened, so more
        // matches than that give a longer vector.
        Vector values = new Vector();

        // parsam intreaga linie
        for (int i = 0; i < args.length; i += 2)
        {
            String cmd = args[i];
            if (cmd.equalsIgnoreCase(pattern))
            {
                String value = args[i + 1];
                if (value != null)
                {
                    values.add(value);
                } else
                {
                    values.add(defaultValue);
                }

            }
        }

        // completam vectorul pana la howManyNecessary elemente cu valoarea implicita
        while (values.size() < howManyNecessary)
        {
            values.add(defaultValue);
        }

        return values;

    }

    /**
     * Registers a shutdown hook that launches command while the JVM exits, then calls
     * UtilsNoarch.systemExit; the hook has to be registered before that call for the command to
     * start during shutdown. With a null command the hook does nothing.
     */
    public static void restartVirtualMachine(final String command)
    {
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public final void run()
            {
                try
                {
                    if (command != null)
                    {
                        Runtime.getRuntime().exec(command);
                    }
                } catch (IOException e)
                {
                    Logger.logException(this, e);
                }
            }
        });
        UtilsNoarch.systemExit();
    }
    
    /**
     * Builds Swing HTML text. When lines has entries, message is followed by two line breaks and
     * each line as an <li> item; when lines is empty, only linesComesAfterMessage is shown.
     * Message "Errors:" with lines [a] gives "<html>Errors:<br><br><li>a</html>".
     */
    public static String getStringForJDialogList(String message,String linesComesAfterMessage,Vector lines)
    {
        String mesaj="<html>";
        if (lines.size()>0)
        {
            mesaj+=message+"<br><br>";
            for (Object line:lines)
            {
                mesaj+="<li>"+line;
            }
        } 
        else
        {
            mesaj+=linesComesAfterMessage;
        }
        mesaj+="</html>";
        return mesaj;
    }

    /**
     * Parses with the Xerces SAX parser, passing pathName as the system identifier. The same
     * handler receives both content events and error callbacks, so its error methods decide
     * whether a parse error stops the import. Loading of the external DTD is switched off as well.
     */
    public static void importXml(DefaultHandler defaultHandler, String pathName) throws IOException, SAXException
    {
        XMLReader xmlReader = new SAXParser();
        // nu se incarca entitati externe
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xmlReader.setContentHandler(defaultHandler);
        xmlReader.setErrorHandler(defaultHandler);
        xmlReader.parse(pathName);
    }

    /**
     * Same parser setup as the path variant, reading an in-memory byte stream; with a byte source
     * the parser detects the encoding from the XML declaration.
     */
    public static void importXml(DefaultHandler defaultHandler, ByteArrayInputStream bais) throws IOException,
            SAXException
    {
        XMLReader xmlReader = new SAXParser();
        // nu se incarca entitati externe
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xmlReader.setContentHandler(defaultHandler);
        xmlReader.setErrorHandler(defaultHandler);
        InputSource source = new InputSource(bais);
        xmlReader.parse(source);
    }

    /**
     * @param lungimeMaxima =lungimea textului inainte de care o facem trunchierea si sa scriem in buffer String-ul
     * @param separator - de obicei este "\n"
     */
    public static void breakString(StringBuffer stringBuffer, String text, String separator, int lungimeMaxima)
    {
        // StringTokenizer with default delimiters splits on spaces, tabs and line breaks, so runs
        // of whitespace collapse to one space in the output; text with no tokens writes nothing.
        StringTokenizer stringTokenizer = new StringTokenizer(text);

        if (!stringTokenizer.hasMoreTokens()) return;

        String token = stringTokenizer.nextToken();

        // Greedy wrap: token holds the current line, and the next word joins it while the two
        // lengths add up to at most lungimeMaxima, not counting the joining space. With limit 10
        // and "aa bbb cccc dd" the lines are "aa bbb cccc" (11 chars, since 6+4 is not above 10)
        // and "dd". A single word longer than the limit is kept whole.
        while (stringTokenizer.hasMoreTokens())
        {
            String urmatorul = stringTokenizer.nextToken();

            if (token.length() + urmatorul.length() > lungimeMaxima)
            {
                stringBuffer.append(token);
                stringBuffer.append(separator);
                token = urmatorul;
            } else
            {
                token += (" " + urmatorul);
            }
        }

        // The last line is written without a trailing separator.
        stringBuffer.append(token);
    }

    /**
     * Global holder filled through setLocalComputerName; empty until it is set.
     */
    public static String localComputerName="";

    public static void setLocalComputerName(String localComputerName)
    {
        Utils.localComputerName = localComputerName;
    }

    public static String getLocalComputerName()
    {
        return localComputerName;
    }

    public static String getSqlInSequence(Vector sirDeIntregi)
    {
        return getSqlInSequence(sirDeIntregi,false);
    }

    public static String getSqlInSequence(Vector sirDeIntregi,boolean spatiuSeparator)
    {
        return getSqlInSequence(sirDeIntregi,spatiuSeparator,',');
    }

    /**
     * Builds an SQL IN list from each element's string form without quoting: [1,2,3] gives
     * "(1,2,3)", with spatiuSeparator "(1, 2, 3)", and an empty vector gives "()".
     */
    public static String getSqlInSequence(Vector sirDeIntregi,boolean spatiuSeparator,char caracterSeparator)
    {
        StringBuffer sb=new StringBuffer();
        sb.append("(");
        for (int i=0;i<sirDeIntregi.size();i++)
        {
            sb.append(sirDeIntregi.elementAt(i));
            if (i<sirDeIntregi.size()-1)
            {
                sb.append(caracterSeparator);
                if (spatiuSeparator) sb.append(' ');
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * @param timeoutMS
     *            - nr de millisec cat se asteapta terminarea procesului
     */
    public static void runCommand(String commandCuParametri, File dir, long timeoutMS)
    {
        Process process = null;
        try
        {
            // Runtime.exec with a single string splits the command on whitespace; dir sets the
            // working directory and the null environment inherits this process's environment.
            process = Runtime.getRuntime().exec(commandCuParametri, null, dir);
            try
            {
                // The boolean result is not used: once timeoutMS passes the method returns, and a
                // process that has not finished keeps running.
                process.waitFor(timeoutMS, TimeUnit.MILLISECONDS);

            }// daca nu a terminat executia in timeoutMS nu mai asteptam
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
            } catch (Throwable e)
            {
                // java.lang.NoSuchMethodError will be thrown if waited for Process is invoked in older Java versions
                Logger.logError("Utils",e);
            }

        } catch (IOException e)
        {
            Logger.logException("Utils",e);           
        }

    }

    public static String getCmdLineInput()
    {
        String inputString="";

        byte[] buffer = new byte[BUFFER_SIZE];
        try
        {
            // A single read of up to 64K. At end of input read returns -1 and the text stays
            // empty. Only '\n' is removed, so a trailing '\r' stays.
            int nread=System.in.read(buffer);
            
            // Decoded with the platform default charset; an IOException leaves the result empty.
            if (nread > 0) inputString = new String(buffer,0,nread);

            inputString= inputString.replaceAll("\n", "");
        }
        catch (IOException e)
        {
        }
        
        return inputString;
    }

    /**
     * Formats 0.01 and takes the character at index 1, the separator in a rendering such as "0.01"
     * or "0,01". The answer depends on when it is called: inside the static block the text is
     * unswitched, and later it has already passed through switchDecimalSimbols.
     */
    public static final char getDecimalSeparator()
    {
        String string = Utils.getString2Decimals(0.01);
        return string.charAt(1);
    }

     /**
      * Swaps every '.' with ',' and vice versa in one pass, so thousands and decimal separators
      * trade places: "1,234.56" becomes "1.234,56".
      */
     public static final String switchDecimalSimbolsNoCheck(String doubleValueString)
     {    
         int length = doubleValueString.length();
         
        char[] doubleValueChars = new char[length];
        /*
         * partea de conversie
         */
        doubleValueString.getChars(0, length, doubleValueChars, 0); // [0;length)

        for (int i = 0; i < length; i++)
        {
            if (doubleValueChars[i] == '.')
            {
                doubleValueChars[i] = ',';
            }
            else if (doubleValueChars[i] == ',')
            {
                doubleValueChars[i] = '.';
            }
        }
        return new String(doubleValueChars);
     }    

      /**
       * The two checks run one after the other on the same char, so a '.' turned into ',' is
       * turned back at once. The net effect is that every ',' becomes '.' and dots stay:
       * "1,234.56" becomes "1.234.56".
       */
      public static final String switchToPointAsDecimalSymbolStripComma(String doubleValueString)
      {        
          int length = doubleValueString.length();
          
         char[] doubleValueChars = new char[length];
         /*
          * partea de conversie
          */
         doubleValueString.getChars(0, length, doubleValueChars, 0); // [0;length)

         for (int i = 0; i < length; i++)
         {
             if (doubleValueChars[i] == '.')
             {
                 doubleValueChars[i] = ',';
             }
             if (doubleValueChars[i] == ',')
             {
                 doubleValueChars[i] = '.';
             }
         }
         return new String(doubleValueChars);
      }    

      /**
       * Swaps separators only when both forceDotAsDecimalPoint and isDecimalPointComma are true;
       * in every other case the text is returned unchanged. A comma-locale formatter's "3,50" thus
       * becomes "3.50".
       */
      public static final String switchDecimalSimbols(String doubleValueString)
      {
          String convertedString=null;
          if (forceDotAsDecimalPoint)
          {
              if (isDecimalPointComma)
              {
                  convertedString=switchDecimalSimbolsNoCheck(doubleValueString);
              }
              else
              {
                  convertedString=doubleValueString;
              }
          }
          else
          {
                  convertedString=doubleValueString;
          }
          return convertedString;
      }    

     /**
      * Upper-cases the os.name property; any value containing WINDOWS collapses to "WINDOWS", and
      * others come back upper-cased, such as "Linux" as "LINUX".
      */
     public static final String getOperatingSystem()
     {
         String os = System.getProperty("os.name");
         String capOs = os.toUpperCase();
         
         if (capOs.indexOf("WINDOWS") >= 0) capOs="WINDOWS";
         
         return capOs;        
     }
     
     /**
      * scrie inapoi in vector:
      * -- numai o data un obiect din vector
      * @param vector un vector cu obiecte redundante
      * @return un vector cu obiecte distincte
      */
     public static Vector getDistinct(Vector vector)
     {
         // Using each element as both key and value removes duplicates by equals and hashCode. The
         // returned order follows the hash table, not the input, and a null element makes
         // Hashtable.put throw NullPointerException.
         Hashtable hashtable = new Hashtable();
         
         for (int i=0;i<vector.size();i++)
         {
             Object obj=vector.elementAt(i);
             hashtable.put(obj,obj); //se adauga 
         }

         return new Vector(hashtable.keySet());
     }
     
    /**
     * Valorile intre -0.0001 si 0.0001 sunt considerate zero
     */
    public static boolean isValueZero(double value)
    {
        // Both bounds are strict, so exactly 0.0001 or -0.0001 is not zero, while 0.00005 is.
        if (value > -0.0001 && value < 0.0001)
            return true;
        else
            return false;
    }
    
    /**
     * Uses the same 0.0001 tolerance: 0.00005 and 0.0001 give false and 0.00011 gives true. A
     * value is neither zero nor greater than zero only when it equals 0.0001 exactly.
     */
    public static boolean isValueGreaterThanZero(double value)
    {
        if (value > 0.0001)
            return true;
        else
            return false;
    }


    /**
     * Un cod cantar incepe cu 24, 25, 27 sau 29 si are 13 caractere (ean13)
     */
    public static boolean isCodCantar(String codBare)
    {
        boolean codBareValidWeight=false;
        // A weighing-scale code needs one of the four prefixes and exactly 13 characters; any
        // other text, including a 12-character code with a right prefix, returns false.
        if (codBare.startsWith("24") ||
            codBare.startsWith("29") ||
            codBare.startsWith("27") ||
            codBare.startsWith("25"))
                if (codBare.length()==13)
                    codBareValidWeight=true;
        
        return codBareValidWeight;
    }
    
    /**
     * Cantitatea (in kg, cu 3 zecimale) din caracterele 7-11 ale codului de cantar
     * @param codBare
     * @return
     */
    
    public static double getCantarCantitate(String codBare)
    {        
        // Expects a code already accepted by isCodCantar, since text shorter than 12 characters
        // throws StringIndexOutOfBoundsException. The five digits at indexes 7 to 11 are parsed
        // and divided by 1000, so "01250" parses as 1250 and yields 1.25; parseDouble honours the
        // thousands flag.
        String cantitateString = codBare.substring(7, 12);
        
        double cantitate = Utils.parseDouble(cantitateString);
        
        cantitate = cantitate / 1000 ;
        
        cantitate = FloatUtils.roundFloat(cantitate, 3) ;
       
        return cantitate;
    }
    
    public static String getCantarCodBare(String codBare)
    {
        String codPropriuZis;
        // Takes the four characters at indexes 3 to 6, just before the weight digits
        // getCantarCantitate reads, and passes them to TextUtils.trimChar with '0'.
        codPropriuZis=codBare.substring(3, 7);
        
               
        codPropriuZis= TextUtils.trimChar(codPropriuZis,'0');
        
        return codPropriuZis;
    }
    

    /**
     * Splits toCut into maxSize-character pieces and prints each piece's bounds to standard
     * output. The integer division already truncates, so Math.floor has no effect, and the count
     * is length/maxSize plus one. A length that is an exact multiple ends with an empty piece:
     * length 10 with maxSize 5 gives "01234", "56789" and "". An empty string gives one empty
     * piece, and maxSize 0 throws ArithmeticException.
     */
    public static Vector cutStringInPieces(String toCut,int maxSize)
    {
        Vector data = new Vector();
        
        int length = toCut.length();
        
        int nrDeOperatii = (int)Math.floor(length / maxSize);
        
        nrDeOperatii++;

        System.out.println("String: \"" + toCut + "\"");
        System.out.println("Dimensiune string: " + toCut.length());

        for(int i = 0; i < nrDeOperatii; i++)
        {
            int startIndex = i *  maxSize; 
            int stopIndex = Math.min((i + 1) * maxSize, toCut.length());
            
            String forResult = toCut.substring(startIndex, stopIndex);
            
            System.out.println("Chunk " + i + ": " + "startIndex: " + startIndex + " stopIndex: " + stopIndex);

            data.add(forResult);
        }
        
        return data;
    }
    
    /**
     * Selects the whole current text, from index 0 to its length.
     */
    public static void setSelectionForTextField(JTextField textField)
    {
        textField.setSelectionStart(0);
        textField.setSelectionEnd(textField.getText().length());
    }
    
    /**
     * extrage numarul format din cifrele de la sfarsitul sirului
     * @param mixed
     * @return
     */
    public static int getNumberFromMixedString(String mixed)
    {
        // A text the validator accepts as a whole integer is parsed directly; otherwise trailing
        // digits are collected below.
        if (Validators.correctInteger(mixed))
            return Integer.parseInt(mixed);
      
        String substring;
        int result=0;
        // Scans from the right, weighting each digit by 10 to the power of its distance from the
        // end, and stops at the first character the validator rejects. "AB123" gives 3 + 20 + 100
        // = 123, and text ending in a non-digit gives 0.
        for (int i=mixed.length()-1;i>=0;i--)
        {
            substring= mixed.substring(i, i+1);
            
            if (Validators.correctInteger(substring))
            {
                // The double product is narrowed back to int by the compound assignment.
                result+=(Integer.parseInt(substring)*Math.pow(10, mixed.length()-i-1));
                System.out.println("result : "+result);
            }
            else 
            {
                break;
            }
        }
        
        return result;
    }
    
    public static String escapeSpaceForFileSystem(String toBeEscaped)
    {
        return toBeEscaped.replaceAll(" ", "\\ ");
    }
    
    /**
     * Passes the arguments as an array, so an element containing spaces reaches the program as one
     * argument, and dir is the working directory. Both output streams are drained on daemon
     * threads so a chatty child is not held up by a full pipe, then the call waits with no
     * timeout. Returns true only for exit status 0; numeComandaExternala appears only in the
     * failure log.
     */
    public static boolean executeExternalCommandWithSpaces(String[] commandCuParametri, File dir,String numeComandaExternala)
    {
        Process p = null;

        try
        {
            p = Runtime.getRuntime().exec(commandCuParametri, null, dir);
            discardStream(p.getInputStream());
            discardStream(p.getErrorStream());

            int status = 0;
            try
            {
                // se va bloca thrul de executie pana se termina aplicatia externa
                // care se executa aici
                status = p.waitFor();
            } 
            catch (InterruptedException e)
            {
                // e foarte rau, nu stim cu ce status s-a terminat!!
                Logger.logException("Utils",e);
                return false;
            }
            catch (Throwable e)
            {
                Logger.logError("Utils",e);
                return false;
            }
            // status == 0 inseamna ok
            if (status == 0)
                return true;
            else
            {
                Logger.logWarning("Utils","Exec: " + numeComandaExternala + " failed with status " +
                        status);
                return false;
            }

        } catch (IOException e)
        {
            Logger.logException("Utils",e);
            
            return false;
        }
    }
    
    /**
     * Same flow as executeExternalCommandWithSpaces, but Runtime.exec splits the single command
     * string on whitespace, so an argument that contains spaces becomes several arguments.
     */
    public static boolean executeExternalCommand(String comanda,File directoareDeExecutie)
    {
        Process p = null;

        try
        {
            p = Runtime.getRuntime().exec(comanda, null, directoareDeExecutie);
            discardStream(p.getInputStream());
            discardStream(p.getErrorStream());

            int status = 0;
            try
            {
                // se va bloca thrul de executie pana se termina aplicatia externa
                // care se executa aici
                status = p.waitFor();
            } 
            catch (InterruptedException e)
            {
                // e foarte rau, nu stim cu ce status s-a terminat!!
                Logger.logException("Utils",e);
                return false;
            }
            catch (Throwable e)
            {
                Logger.logError("Utils",e);
                return false;
            }
            // status == 0 inseamna ok
            if (status == 0)
                return true;
            else
            {
                Logger.logWarning("Utils","Exec: " + comanda + " failed with status " +
                        status);
                return false;
            }

        } catch (IOException e)
        {
            Logger.logException("Utils",e);
            
            return false;
        }                
    }
    
    /**
     * Reads and discards everything from the stream on a new thread until end of stream or an
     * IOException. The thread is a daemon so it does not keep the JVM alive, and the stream is not
     * closed here.
     */
    public static void discardStream(final InputStream in)
    {
        Thread drainer = new Thread()
        {
            @Override
            public void run()
            {
                byte[] buffer = new byte[BUFFER_SIZE];
                try
                {
                    while (in.read(buffer) != -1)
                    {
                    }
                }
                catch (IOException e)
                {
                }
            }
        };
        drainer.setDaemon(true);
        drainer.start();
    }

    /**
     * Accepts y, yes, 1, da, d and true, ignoring case and surrounding whitespace; anything else,
     * including an empty string, gives false.
     */
    public static boolean isYes(String answer)
    {
        String answerTrimmed  = answer.trim();
        
        if (answerTrimmed.equalsIgnoreCase("y") ||
            answerTrimmed.equalsIgnoreCase("yes"))
            return true;
        
        if (answerTrimmed.equalsIgnoreCase("1"))
            return true;
        
        if (answerTrimmed.equalsIgnoreCase("da") ||
            answerTrimmed.equalsIgnoreCase("d"))
            return true;

        if (answerTrimmed.equalsIgnoreCase("true"))
            return true;
        
        return false;
    }
    
    /**
     * la dbf nu poti insera null...inserezi string-ul vid
     * 
     * @param obj
     * @return string vid
     */
    public static String getNotNullStringForDBF(Object obj)
    {
        if (obj==null)
            return "";
        else if (obj instanceof Double)
        {
            Double numarAsttamirare = (Double)obj;            
            // The value is formatted to 2 decimals. Any type other than
            // Double or String throws ClassCastException.
            return Utils.getString2Decimals(numarAsttamirare.doubleValue());
        }
        else
            return (String)obj;
    }
    
    /**
     * Extrage data nasterii din CNP; la eroare se intoarce data curenta.
     * 
     * @param CNP
     * @return
     */
    public static Date extractDateFromCNP(String CNP)
    {
        try
        {
            // A first character the validator rejects skips the block and reaches the current date
            // at the end. A text shorter than 7 characters throws StringIndexOutOfBoundsException,
            // which is also answered with the current date.
            String primulCaracter=CNP.substring(0, 1);
            
            if (Validators.correctInteger(primulCaracter))
            {            
                String nume="";
                String an=CNP.substring(1,3);
                String luna=CNP.substring(3,5);
                String zi=CNP.substring(5,7);
                // Joins the day, month and year pairs from indexes 5-6, 3-4 and 1-2, so digits
                // 850317 after the first one give "17.03.85".
                nume+=(zi+"."+luna+"."+an);
                Date date;
                // The formatter picks a century for the two-digit year, and the branches below
                // only move the result back by whole centuries relative to
                // DateUtils.getStartOf2000.
                date = Formatters.SHORT_DATE_FORMAT_RO.parse(nume);

                // prima cifra 1 sau 2: anul nasterii intre 1900 si 1999
                // prima cifra 3 sau 4: anul nasterii intre 1800 si 1899
                switch (Integer.parseInt(primulCaracter))
                {
                // If "17.03.85" were read as 2085, it lies after that boundary and one 100-year
                // step gives 1985; a date already before it is kept.
                case 1:
                case 2:
                    if (date.after(DateUtils.getStartOf2000()))
                        date=DateUtils.addYearsToDate(date, -100);
                    break;
                    
                    // A date before the boundary loses 100 years and a later one loses 200; digits
                    // 5, 6, 9 and any other digit keep the parsed date.
                    case 3:
                    case 4:
                        if (date.before(DateUtils.getStartOf2000()))
                            date=DateUtils.addYearsToDate(date, -100);
                        else
                            date=DateUtils.addYearsToDate(date, -200);
                
                case 5:
                case 6:   
                case 9:
                    break;                
              
                }               
                return date;
            }
            
        } 
        catch (StringIndexOutOfBoundsException e) 
        {
            Logger.logWarning("Utils",e.getMessage());
            return new Date();
        } catch (ParseException e)
        {        
            Logger.logException("Utils",e);
            return new Date();
        }
        
        return new Date();
    }    
   
    /**
     * Encodes each char as two hex digits with no separator, keeping only its low 8 bits, so "A"
     * gives "41" and a char above 255 such as U+0103 gives "03".
     */
    public static String getAsciiEncoding(String s)
    {
        StringBuffer stringBuffer = new StringBuffer();
        char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; i++)
        {
            char c = charArray[i];
            byte asciiCode  = (byte)c;
            String encodedString = Utils.hexString(asciiCode);          
            stringBuffer.append(encodedString);
        }
        return stringBuffer.toString();
    }
    
    /**
     * Keeps the aspect ratio: the height is scaleToWidth divided by width/height, truncated, so a
     * 400x300 source scaled to 200 gives a ratio of 1.333 and a height of 150. The target is
     * TYPE_INT_RGB with no alpha, so transparent areas come out black. The source must already be
     * loaded, since getWidth and getHeight return -1 while the size is unknown.
     */
    public static ImageIcon scaleImageIcon(Image source,ImageObserver obs,int scaleToWidth)
    {
        int sourceWidth=source.getWidth(obs);
        int sourceHeight=source.getHeight(obs);
        
        Double ratio=new Double((double)sourceWidth/(double)sourceHeight);
        
        int newHeight=(int)(scaleToWidth/ratio);
        
        BufferedImage bufferedImage = new BufferedImage(scaleToWidth,newHeight,BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bufferedImage.createGraphics();
        g.drawImage(source,0,0,scaleToWidth,newHeight,obs);
        
        g.dispose();
        
        return new ImageIcon(bufferedImage);
    }

    /**
     * Counts characters after the first '.'; "12.500" gives 3, "12" gives 0, and a comma decimal
     * such as "12,5" also gives 0.
     */
    public static int getNumberOfDecimals(String str)
    {
        if (!str.contains(".")) return 0;
        
        int pozitiaPunctului=str.indexOf(".");
        
        return str.length()-(pozitiaPunctului+1);
    }
    
    
    /**
     * Color.getRGB packs alpha into the top byte; for an opaque color the hex text has 8 digits,
     * and dropping the first two leaves RRGGBB, so opaque red gives "ff0000" in lower case.
     */
    public static String getColor(Color col) 
    {
        return Integer.toHexString(col.getRGB()).substring(2);
    }    

    /**
     * Cuts text into pieces of size characters, with a shorter last piece and no empty one:
     * "abcdefg" with 3 gives "abc", "def" and "g", and an empty text gives an empty list. A size
     * of 0 throws ArithmeticException in the capacity calculation.
     */
    public static List<String> splitEqually(String text, int size) 
    {
        // Give the list the right capacity to start with.
        List<String> ret = new ArrayList<String>((text.length() + size - 1) / size);

        for (int start = 0; start < text.length(); start += size) 
        {
            ret.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return ret;
    }

    /**
     * Issues a lock table … in ACCESS EXCLUSIVE MODE statement; such a lock is held until the
     * transaction ends, and release commits that transaction.
     */
    public static void lock(String table,Connection conn) throws SQLException
    {
        SqlUtils.executeUpdate("lock table "+table+" in "+"ACCESS EXCLUSIVE"+" MODE",conn);
    }

    /**
     * Commits, which ends the transaction, frees the locks it holds and makes any other pending
     * changes permanent.
     */
    public static void release(Connection conn) throws SQLException
    {
        conn.commit();
    }
    
    /**
     * Walks every address of every network interface and skips IPv6 addresses when excludeIpv6 is
     * true. It drops loopback addresses by text prefix or by a host name starting with
     * "localhost", and turns the rest into host/IP beans, printing each address. getHostName may
     * do a reverse lookup, which can be slow. On a SocketException the trace is printed and the
     * vector is returned as it stands.
     */
    public static Vector<IpAddressBean> getAddressesForLocalhost(boolean excludeIpv6)
    {
        Vector<IpAddressBean> addressBeans=new Vector<IpAddressBean>();
        
        try
        {
            //Enumeration for network interfaces 
            Enumeration networkInterfaceEnum = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnum.hasMoreElements()) 
            {
                NetworkInterface networkInterface = (NetworkInterface) networkInterfaceEnum.nextElement();
                //all internet addresses for network interface
                List interfaceAddressesList = networkInterface.getInterfaceAddresses();

                for (Iterator iterator = interfaceAddressesList.iterator(); iterator.hasNext();) 
                {
                    InterfaceAddress interfaceAddress = (InterfaceAddress) iterator.next();
                    InetAddress inetAddress = interfaceAddress.getAddress();
                    String inetAddressString = inetAddress.getHostAddress();
                    String hostname = inetAddress.getHostName();
                    if (!excludeIpv6 || !(inetAddress instanceof Inet6Address)) 
                    {
                        if (!inetAddressString.startsWith("127.0.0.1") && !hostname.startsWith("localhost") && !inetAddressString.startsWith("0:0:0:0:0:0:0:1") && !inetAddressString.startsWith("::1"))
                        {
                            System.out.println("NON Localhost address : "+inetAddressString+" hostname : "+hostname);
                            IpAddressBean ipAddressBean=new IpAddressBean();
                            ipAddressBean.setHost(hostname);
                            ipAddressBean.setIp(inetAddressString);
                            addressBeans.add(ipAddressBean);
                        }
                        else
                        {
                            System.out.println("Localhost address : "+inetAddressString+" hostname : "+hostname);    
                        }                        
                    } 
                    else 
                    {
                        System.out.println("IPV6 address : "+inetAddressString+" hostname : "+hostname);
                    }
                }            
            }
        } 
        catch (SocketException e)
        { 
            // de vazut cu asta ce se poate face
            e.printStackTrace();
        }
     
        return addressBeans;
    }
    
    public static String getIpsString(Vector<IpAddressBean> addressBeans)
    {
        String finalIPSString="";
        
        for (final IpAddressBean addressBean:addressBeans)
        {            
            finalIPSString+=addressBean.getHost()+"="+addressBean.getIp()+";";
        }
        
        if (finalIPSString.length()>0)
            finalIPSString=finalIPSString.substring(0,finalIPSString.length()-1);        

        return finalIPSString;
    }
    
    /**
     * The empty-bodied loop advances i past the leading toStrip characters; "000123" with '0'
     * gives "123", and a text made only of that character gives "".
     */
    public static  String stripLeadingChar(String string,char toStrip)
    {
        int i = 0;
        for(i = 0; i<string.length() && string.charAt(i)==toStrip; i++);
        return string.substring(i,string.length());
    }

    /**
     * Removes every occurrence of chr anywhere in the text, not only dots: "1.234.567" with '.'
     * gives "1234567".
     */
    public static String stripDots(String s,char chr)
    {
        StringBuffer stringBuffer = new StringBuffer();
        
        for(int i = 0; i < s.length(); i++)
        {
            if(s.charAt(i) != chr)
                stringBuffer.append(s.charAt(i));
        }
        
        return stringBuffer.toString();
    }    
    
    /**
     * A String[] is an Object[], so the values fill the pattern's {0}, {1} placeholders, and
     * pattern "Total {0}" with "12" gives "Total 12". value is null only when a caller passes an
     * explicit null, which returns "".
     */
    public static String getTranslation(MessageFormat messageFormat,String... value)
    {
        if (value==null) return "";
        
        return messageFormat.format(value);
        
    }
    
    /**
     * Compiles a new MessageFormat on each call, so quotes in the message follow MessageFormat
     * rules and a single apostrophe is not printed as is.
     */
    public static String getTranslation(String message,String... value)
    {
        if (message==null) return "";
        
        if (value==null) return "";
        
        MessageFormat messageFormat = new MessageFormat(message);
        
        return messageFormat.format(value);        
    }
    
    /**
     * Returns the key unchanged; no lookup takes place.
     */
    public static String getTranslation(String key)
    {
        return key;
        
    }    

    /**
     * Returns defaultValue only for null; an empty string is returned as is.
     */
    public static String getNotNullString(String toCheck,String defaultValue)
    {
        if (toCheck==null)
        {
            return defaultValue;
        }
        else
        {
            return toCheck;
        }
    }
    
    public static String getNotNullString(String toCheck)
    {
        return getNotNullString(toCheck,"");
    }
    

    /**
     * Builds a new array one element longer, with the old elements copied in order and
     * elementToAdd last; the old array is left unchanged.
     */
    public static String[] addOneElementToStringArray(String[] oldStringArray,String elementToAdd)
    {
        String [] toReturn=new String[oldStringArray.length+1];
        
        for (int i=0;i<oldStringArray.length;i++)
        {
            toReturn[i]=oldStringArray[i];           
        }
        
        toReturn[oldStringArray.length]=elementToAdd;
        
        return toReturn;
        
    }

    /**
     * parseaza o valoare numerica, tinand cont de separatorul de mii daca este folosit
     * @param valueString
     * @return
     * @throws NumberFormatException
     */
    public static double parseDouble(String valueString) throws NumberFormatException
    {
        // Picks the ten-decimal parser with or without thousands grouping by the same flag the
        // formatters use; a ParseException becomes a NumberFormatException with the same message.
        if (numbersUseThousandsSeparator) 
        {

            try
            {
                return Formatters.NUMBER_10DECIMALS_THOUSANDS.parse(valueString).doubleValue();
            } catch (ParseException e)
            {
                throw new NumberFormatException(e.getMessage());
            }
        }
        else
        {
            try
            {
                return Formatters.NUMBER_10DECIMALS.parse(valueString).doubleValue();
            } catch (ParseException e)
            {
                throw new NumberFormatException(e.getMessage());
            }            
        }       

    }

    /**
     * Always uses the non-grouping parser, whatever numbersUseThousandsSeparator says.
     */
    public static double parseDoubleIgnoreThousands(String valueString) throws NumberFormatException
    {
        try
        {
            return Formatters.NUMBER_10DECIMALS.parse(valueString).doubleValue();
        } catch (ParseException e)
        {
            throw new NumberFormatException(e.getMessage());
        }

    }
    
    /**
     * Integer counterpart of parseDouble using the zero-decimal parsers; intValue drops any
     * fraction in the parsed number.
     */
    public static int parseInt(String valueString) throws NumberFormatException
    {
        if (numbersUseThousandsSeparator)
        {
            try
            {
                return Formatters.NUMBER_0DECIMALS_THOUSANDS.parse(valueString).intValue();
            } catch (ParseException e)
            {
                throw new NumberFormatException(e.getMessage());
            }
        }
        else
        {
            try
            {
                return Formatters.NUMBER_0DECIMALS.parse(valueString).intValue();
            } catch (ParseException e)
            {
                throw new NumberFormatException(e.getMessage());
            }
        }
    }
    
    /**
     * Passes the value through FloatUtils.round6Decimals before the whole-number test, so tiny
     * fractional noise does not count; an infinite value gives false.
     */
    public static boolean isInteger(double value)
    {
        value=FloatUtils.round6Decimals(value);
        
        if (value==Math.floor(value) && !Double.isInfinite(value))  // instead of value%1==0 -- 
        { 
            return true; 
        }
        else
        {
            return false;
        }
        
        
    }

    /**
     * Prints the vector that UtilsNoarch.splitString makes from a sample text split on ';'.
     */
    public static final void main(String args[])
    {          
        String sir="T,1,______,_,__;8;";
        Vector v=UtilsNoarch.splitString(sir, ';');
        System.out.println(v);
        
    }
}
