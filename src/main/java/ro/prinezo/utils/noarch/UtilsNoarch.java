/*
 * Static helpers used across the program: building and checking pipe-separated QR text for tables,
 * splitting and joining strings, padding and decimal formatting, CSV loading, process launching,
 * OS detection, classpath properties, integer parsing, field ordering, email matching and SQL
 * IN-list building. The QR pair works as one: the builder appends a salted SHA-1 checksum that the
 * reader recomputes through the same computeChecksum call, so both must change together.
 * processCsvFile relies on splitStringKeepStructure, and the SQL list helpers funnel into the
 * three-argument getSqlInSequence. The only shared mutable state is the public
 * numbersUseThousandsSeparator flag, which changes how parseInt reads numbers for all callers.
 */
package ro.prinezo.utils.noarch;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilsNoarch {
	
	/**
	 * Read by parseInt on each call; setting it switches number parsing for the whole program at
	 * once.
	 */
	public static boolean numbersUseThousandsSeparator = false;
	
	//prefix-id-urile aplicatiilor generante de cod QR
	public static enum QRCODES_APP_NAMES
	{
	  deverFoodPdaScanTable
	}

  //+=========================================================================
  //| retuneaza tot textul continut intr-un cod QR, pentru un anumit Id
  //+=========================================================================
  public static String getQRCodeTextContentForTable (String appName, String appId, String tableDefinition)
  {
    // The checksum covers the three fields concatenated without separators, exactly as
    // readQRCodeContentForTable recomputes it; changing either side stops earlier generated codes
    // from validating.
    String message = appName + appId + tableDefinition;
    String checkSum = UtilsNoarch.computeChecksum(message);
    
    // Fields are joined with '|', so none of them may contain '|'; the trailing text becomes a
    // fifth token that the reader ignores.
    String text = (appName + "|" + appId + "|" + tableDefinition + "|" + checkSum + "|   soft by www.vendor.example   ");
    
    return text; 
  }
  
  //+=========================================================================
  //| parseaza un text obtinut de pe un cod QR : returneaza in ordine : appName, appId, tableCode, tableNoOfSeats
  //| arunca exceptie in caz de eroare
  //+=========================================================================
  public static Vector<String> readQRCodeContentForTable (String qrCodeTextContent, String expectedAppName) throws QRCodeTextException
  {
    // StringTokenizer-based splitting drops empty fields, so an empty field shifts the later ones
    // left.
    Vector qrCodeTokens = splitString(qrCodeTextContent, '|');
    // Four tokens are required (name, id, table definition, checksum); any further tokens are
    // ignored.
    if (qrCodeTokens.size() < 4)
      throw new QRCodeTextException("Invalid format (message = " + qrCodeTextContent + " , tokens = " + qrCodeTokens.size() + ")");
    
    String appName        = (String) qrCodeTokens.get(0);
    if (! appName.equals(expectedAppName))
      throw new QRCodeTextException("Invalid APP (expected= " + expectedAppName + " , found = " + appName + ")");
    
    String appId          = (String) qrCodeTokens.get(1);
    String tableDef       = (String) qrCodeTokens.get(2);
    String declaredCC     = (String) qrCodeTokens.get(3);
    
    String messageToSign  = (appName + appId + tableDef);
    String calculatedCC   = UtilsNoarch.computeChecksum(messageToSign);
    if (! declaredCC.equals(calculatedCC))
      throw new QRCodeTextException("Incorrect checksum (declared=" + declaredCC + " , calculated = " + calculatedCC + ")");
    
    Vector res = new Vector();
    res.add(appName);
    res.add(appId);
    
    // The table definition is ';'-separated and only its first two parts are returned, so "T5;4;x"
    // yields "T5" and "4".
    Vector tableDefTokens = splitString(tableDef, ';');
    if (tableDefTokens.size() < 2)
      throw new QRCodeTextException("Incorrect table def : " + tableDef);
    
    res.add(tableDefTokens.get(0));
    res.add(tableDefTokens.get(1));
    
    return res;
  }
	
  public final static void systemExit() 
  {
    // Terminates the whole JVM with status 0; nothing after the call runs.
    System.exit(0);
  }
  
  public static Vector splitString (String string, char delimiter)
  {
    // Runs of the delimiter count as one and leading or trailing delimiters are skipped, so "a||b"
    // gives [a, b].
    StringTokenizer st = new StringTokenizer(string, "" + delimiter);
    Vector v = new Vector();
    while (st.hasMoreTokens()) 
      v.add(st.nextToken()); 
    
    return v;    
  }
 
  public static Vector splitStringKeepStructure (String string, char delimiter, char replacement)
  {
    
    // Delimiters are returned as tokens so that gaps between them can be detected.
    StringTokenizer st = new StringTokenizer(string, "" + delimiter, true);
    Vector v = new Vector();
    boolean wasDelim = false;
    while (st.hasMoreTokens()) {
      String crt = st.nextToken();
      if (crt.equalsIgnoreCase("" + delimiter)) {
        // A second delimiter in a row marks an empty field and adds the replacement: "a,,b" with
        // '-' gives [a, -, b]; a single leading or trailing delimiter adds nothing, so ",a" gives
        // [a].
        if (wasDelim) {
          v.add("" + replacement);
        }
        
        wasDelim = true;
        continue; 
      } 
      
      wasDelim = false;
      v.add(crt); 
    } 
    return v;
  }
  
  public static String joinString(String delimiter, String ... components) {
    List<String> list = new ArrayList<String>();
    for (String str : components) {
      list.add(str);
    }
    return joinString(delimiter, list);
  }

  public static String joinString(String delimiter, List<String> components) {
    String result = "";
    for (String comp : components) {
      // Each component is followed by the delimiter and the last one is then cut off: "-" with [a,
      // b] builds "a-b-" and returns "a-b"; an empty list returns "".
      result = result + comp + delimiter;
    }
    if (result.length() > 0) {
      result = result.substring(0, result.length() - delimiter.length());
    }
    
    return result;
  }
  
  public static String computeChecksum(String textToSign) 
  {
    try {
      // Null or empty input returns null instead of a digest.
      if (textToSign != null && textToSign.length() > 0) {
        MessageDigest algo = MessageDigest.getInstance("SHA1");
        // A fixed suffix is appended before hashing, so the result differs from plain SHA-1 of the
        // message; getBytes uses the platform default charset.
        algo.update((textToSign + "CHECKSUM_SALT_PLACEHOLDER").getBytes());
        byte buff[] = algo.digest();
        StringBuffer result = new StringBuffer(buff.length);
        for (int o = 0; o < buff.length; o++) 
        {
          // Each byte is masked to 0..255 and appended as hex without zero padding, so a byte
          // below 16 contributes one digit.
          result.append(Integer.toHexString(255 & buff[o]));
        }

        return result.toString();
      } 
      
      return null;
    } catch (Throwable t) {
      t.printStackTrace();
    }
    
    return null;
  }

  public static void processCsvFile(String fileName, Map<Integer, String> headers, 
      Vector<Map<String, String>> dataByHeaders, char delimiter, char replacement) throws IOException {
    LineNumberReader reader = new LineNumberReader(new FileReader(fileName));
    try {
    String crtLine = reader.readLine();
    boolean head = true;
    while (crtLine != null) {
      Vector<String> theLine = splitStringKeepStructure(crtLine, delimiter, replacement);
      int count = 0;
      Map<String, String> lineData = Collections.synchronizedMap(new LinkedHashMap<String, String>());
      for (String data : theLine) {
        // The first line only fills headers by column index 0, 1, ...; each later line maps its
        // values to the header at the same index.
        if (head) {
          headers.put(count, data);
        } else {
          // A value in a column past the header row finds no header and is stored under a null
          // key.
          lineData.put(headers.get(count), data);
        }
        count++;
      }

      // The header line itself is never added to dataByHeaders.
      if (!head) {
        dataByHeaders.add(lineData);
      }
      head = false;
      
      crtLine = reader.readLine();
    }
    } finally {
      reader.close();
    }
  }
  
  public static String getDoubleWithDecimalPoint (String sixDecimalsString, int digits)
  {
    String extendedString = sixDecimalsString;
    
    // Short input is left-padded with zeros so at least digits characters exist for the fraction.
    if (sixDecimalsString.length() < digits) {
      extendedString = getStringMaxSize(digits, sixDecimalsString, Character.valueOf('0'), true);
    }
    
    // Example: "12345" with 2 gives "123" and "45", so "123.45"; "5" with 3 pads to "005", the
    // empty integer part becomes "0", giving "0.005".
    String intPart = extendedString.substring(0, extendedString.length() - digits);
    if (intPart.equals("")) {
      intPart = "0";
    }
    String decPart = extendedString.substring(extendedString.length() - digits, extendedString.length());
    return intPart + "." + decPart;
  }
  

  public static String getStringMaxSize (int maxSize, String initialString, 
      Character charToAppend, boolean userInFrontOfStr) {
    String retVal = initialString;
    if (retVal == null) {
      retVal = "";
    }
    
    // Longer strings are truncated to maxSize; shorter ones are padded one character at a time on
    // the chosen side, or left unchanged when charToAppend is null; (5, "ab", '0', true) gives
    // "000ab".
    if (retVal.length() > maxSize) {
      retVal = retVal.substring(0, maxSize);
    } else if (retVal.length() < maxSize) {
      int size = retVal.length();
      if (charToAppend != null) {
        while (size < maxSize) {
          if (userInFrontOfStr) {
            retVal = charToAppend + retVal;
          } else {
            retVal = retVal + charToAppend;
          }
          size++;
        }
      }
    }
    
    return retVal;
  }
  
  public static InputStream executeGrabOutput(String workingDirectory, String ... command) throws Throwable {
    // The joined text is used only in the log message; ProcessBuilder receives the arguments
    // separately.
    String str = "";
    for (String comm : command) {
      str += comm + " ";
    }
    
    InputStream is = null;
      
    ProcessBuilder proc = new ProcessBuilder();
    if (workingDirectory != null) {
      File wd = new File(workingDirectory);
      System.out.println("Execut \"" + str + "\" din directorul \"" + wd.getAbsolutePath() + "\"");
      proc.directory(wd);
    } else {
      System.out.println("Execut \"" + str + "\" din directorul default");
    }
    
    proc.command(command);
    // Standard error is merged into standard output, so the returned stream carries both.
    proc.redirectErrorStream(true);
    
    Process p = proc.start();
    
    is = p.getInputStream();
    
    // The process is not waited for; the caller has to read and close the stream, and the exit
    // status is not exposed here.
    return is;
  }
  
  public enum OS_TYPE {
    WINDOWS, LINUX, MAC
  }
  
  public static OS_TYPE detectOS() {
    OS_TYPE osType = null;
    
    // Matched by prefix of the lower-cased os.name; any other system leaves the result null.
    String os = System.getProperty("os.name").toLowerCase();
    
    if (os.startsWith("linux")) {
      osType = OS_TYPE.LINUX;
    } else if (os.startsWith("windows")) {
      osType = OS_TYPE.WINDOWS;
    } else if (os.startsWith("mac")) {
      osType = OS_TYPE.MAC;
    }
    return osType;
  }
  
  public static Properties loadPropertiesFromClasspath(String fileName, Class relative) {
    Properties props = new Properties();
    InputStream inStr = null;

    try {
      // The name resolves relative to the package of relative unless it starts with '/'; a missing
      // resource gives a null stream, load then throws, and the method returns null.
      inStr = relative.getResourceAsStream(fileName);
      props.load(inStr);
      return props;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (inStr != null) {
        try {
          inStr.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    
    return null;
  }
  
  public static int parseInt (String format) throws NumberFormatException
  {
    // The flag selects which formatter parses, and ParseException is rethrown as
    // NumberFormatException so callers handle a single exception type.
    if (UtilsNoarch.numbersUseThousandsSeparator) {
      try {
        Number n = Formatters.NUMBER_0DECIMALS_THOUSANDS.parse(format);
        return n.intValue();
      } catch (ParseException e) {
        throw new NumberFormatException(e.getMessage());
      }
    } else {
      try {
        Number n = Formatters.NUMBER_0DECIMALS.parse(format);
        return n.intValue();
      } catch (ParseException e) {
        throw new NumberFormatException(e.getMessage());
      }
    }
  }
  
  public static Field[] sortFields(Field[] fields, final Map<String, Double> map) {
    Vector<Field> vec = new Vector<Field>();
    for (int count = 0; count < fields.length; count++) {
      vec.add(fields[count]);
    }
    // Fields are ordered ascending by the weight the map holds under each field name; equal
    // weights keep input order because Collections.sort is stable.
    Collections.sort(vec, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        Field f1 = (Field) o1;
        Field f2 = (Field) o2;
        
        Double value1 = map.get(f1.getName());
        Double value2 = map.get(f2.getName());
        
        if (value1 < value2) {
          return -1;
        } else if (value2 < value1) {
          return 1;
        }
        
        return 0;
      }
    });
    
    Field[] retArray = new Field[vec.size()];
    int count = 0;
    for (Field field : vec) {
      retArray[count++] = field;
    }
    return retArray;
  }
  
  public static boolean isValidEmailAddress(String emailAddress) {
    String expression = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
    Pattern pattern = Pattern.compile(expression);
    Matcher matcher = pattern.matcher(emailAddress);
    return matcher.matches();
  }
  
  public static String getSqlInSequenceForIdFields(Collection coll) {
    try {
      Vector<Integer> vec = new Vector<Integer>();

      // A null collection gives "" rather than "()".
      if (coll == null) {
        return "";
      }
      
      for (Object obj : coll) {
        Class clasa = obj.getClass();
        // getMethods includes inherited public methods; objects without a public getId add
        // nothing, and the result is unboxed as an Integer.
        for (Method m : clasa.getMethods()) {
          String name = m.getName();
          if (name.equals("getId")) {
            int val = (Integer) m.invoke(obj);
            vec.add(val);
          }
        }
      }

      // Example: objects with ids 3 and 7 produce "(3,7)".
      return UtilsNoarch.getSqlInSequence(vec);
    } catch (IllegalAccessException e) {
      Logger.logException(UtilsNoarch.class, e);
    } catch (InvocationTargetException e) {
      Logger.logException(UtilsNoarch.class, e);
    }
    
    // After a logged reflection failure the result is "", the same as for null input.
    return "";
  }
  
  public static String getSqlInSequence(Vector sequence) {
    return getSqlInSequence(sequence, false);
  }
  
  public static String getSqlInSequence (Vector sequence, boolean withSpace)
  {
    return getSqlInSequence(sequence, withSpace, ',');
  }

  public static String getSqlInSequence (Vector sequence, boolean withSpace, char sep)
  {
    StringBuffer buff = new StringBuffer();
    buff.append("(");
    for (int count = 0; count < sequence.size(); count++)
    {
      buff.append(sequence.elementAt(count));
      // The separator goes only between elements: [1, 2, 3] with spaces gives "(1, 2, 3)", and an
      // empty vector gives "()".
      if (count < sequence.size() -1)
      {
        buff.append(sep);
        if (withSpace) {
          buff.append(' ');
        }
      }
    }
    buff.append(")");
    
    return buff.toString();
  }
    
}
