/*
 * Produces and checks SHA-1 based keys and checksums, and offers file and attribute helpers around
 * LicenseBean. verifyJSONChecksum reads a file with readFile and turns the text into a bean with
 * getLicenseBeanFromJson. It then flattens the bean with generateStringForCheckSum, hashes that
 * string with getLicense and compares the result to the checksum stored in the bean. The attribute
 * methods read or overwrite a value in the first map of an attributes list. The correct* methods
 * test whether text is non-blank, an integer or a boolean word.
 */
package ro.prinezo.licensing.noarch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class ExportUtils {
	private static final String logTag = ExportUtils.class.getSimpleName();
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat DATE_AND_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final DecimalFormat NUMBER_0DECIMALS = new DecimalFormat("###0");
	public static final DecimalFormat NUMBER_0DECIMALS_THOUSANDS = new DecimalFormat("#,##0");

	public static Date getDateFromString(String format, String dateString){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date parsedDate = null;
    	try {
    		parsedDate = sdf.parse(dateString);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
        
        return parsedDate;
	}
	
	/**
	 * Appends a fixed suffix to the id, hashes it with SHA-1 and returns the 20 digest bytes as
	 * lowercase hex. Null or empty input gives null, as does any failure, which is only printed.
	 */
	public static String getLicense(String hddid)
	{
		String licenseKey = null;
		try {
			if (hddid!=null && hddid.length()>0) {
				MessageDigest md = MessageDigest.getInstance("SHA1");
		        md.update((hddid+"SALT_PLACEHOLDER").getBytes());
		        byte[] mdbyte = md.digest();

		        //convert the bytes to hex format
		        StringBuffer sb = new StringBuffer(mdbyte.length);
		        for (int i = 0; i < mdbyte.length; i++) {
		                // Bytes are written without zero padding, e.g. 0x0a appends "a" and 0xff
		                // appends "ff", so the key is between 20 and 40 characters long.
		                sb.append(Integer.toHexString(0xff & mdbyte[i]));
		        }
		        licenseKey = sb.toString();
			} else {
				licenseKey = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return licenseKey;
	}
	
	public static Boolean verifyJSONChecksum(File jsonFile) {
		Boolean result = false;
		String fileContent;
		if ((fileContent = ExportUtils.readFile(jsonFile)) == null || fileContent.isEmpty()) {
			System.err.println(logTag + "File is empty or not readable");
			return false;
		}

		LicenseBean licenseBean = getLicenseBeanFromJson(fileContent);
		if (licenseBean == null) {
			System.err.println(logTag + "Invalid JSON file");
			return false;
		}

		// The string comes from the bean's declared fields and is hashed by the same getLicense
		// used for ids, so a stored checksum matches only if it was made the same way.
		String generatedStringForChecksum = generateStringForCheckSum(licenseBean);
		
		String generatedChecksum = getLicense(generatedStringForChecksum);
		
		String checksumInBean = licenseBean.getChecksum();
		
		if (generatedChecksum==null || generatedChecksum.isEmpty()) {
			System.err.println(logTag + "Generated checksum is null or empty!");
			return false;
		}
		
		if (checksumInBean==null || checksumInBean.isEmpty()) {
			System.err.println(logTag + "Checksum from bean is null or empty!");
			return false;
		}
		
		// Comparison is exact and case-sensitive, so the stored value must be lowercase hex to
		// match.
		if (generatedChecksum.equals(checksumInBean))
			result = true;
		
		return result;
	}
	
	/**
	 * Generates a string for checksum, containing the String, Integer and Map fields and their contents in the order returned by getDeclaredFields.
	 * It is trimming white spaces from each String field.
	 * @param licenseBean object for which the checksum is to be generated.
	 * @return String for checksum
	 */
	public static String generateStringForCheckSum(LicenseBean licenseBean) {
		StringBuilder sb = new StringBuilder();
		// Only String, Integer and Map values are appended, in getDeclaredFields order. Null
		// values and other types, such as the Date field, add nothing.
		for (Field field : LicenseBean.class.getDeclaredFields())
		{
			field.setAccessible(true);
			Object value = null;
			try
			{
				value = field.get(licenseBean);
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}

			if (value != null)
			{
				//If it's a map
				if (value instanceof Map)
				{
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) value;

					//For each entry in the map
					Iterator it = map.keySet().iterator();
					// A String map value adds its key then its trimmed value, e.g. {"a":" b "}
					// adds "ab". Entries follow the map's own iteration order.
					while (it.hasNext())
					{
						String key = (String) it.next();
						Object obj = map.get(key);
						//If it's a string, we just append the content
						if (obj instanceof String)
						{
							String temp = ((String) obj).trim();
							sb.append(key);
							sb.append(temp);
						}

						//If it contains a list as an object
						if (obj instanceof List && !((List<Map<String, String>>) obj).isEmpty())
						{
							//For each object in the list
							Iterator listIt = ((List<Map<String, String>>) obj).iterator();
							// Within a List value only the inner keys and values are appended, not
							// the outer key, and inner values are not trimmed. For example,
							// attributes {"mod":[{"on":"1","x":""}]} adds just "on1".
							while (listIt.hasNext())
							{
								Map<String, String> subList = (Map<String, String>) listIt.next();
								for (String subKey : subList.keySet())
								{
									String temp = subList.get(subKey);
									// If we found a key for a null value, we do not put it into checksum
									if (temp != null && !temp.isEmpty())
									{
										sb.append(subKey);
										sb.append(temp);
									}
								}

							}
						}

					}
				} else if (value instanceof String)
				{
					// A String field adds only its trimmed content with no field name, e.g. " Acme
					// " adds "Acme".
					sb.append(((String) value).trim());
				} else if (value instanceof Integer)
					sb.append((Integer) value);
			}
		}
		return sb.toString();
	}


	/**
	 * Returns null when Gson reports a syntax error. Pretty printing affects only Gson output, not
	 * parsing.
	 */
	public static LicenseBean getLicenseBeanFromJson(String json) {
		Gson gson;
		LicenseBean rdvLicenseBean = null;
		try {
			gson = new GsonBuilder().setPrettyPrinting().create();
			rdvLicenseBean = gson.fromJson(json, LicenseBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return rdvLicenseBean;
	}

	public static String readFile(File file)
	{
		StringBuilder fileContents = null;
		Scanner scanner = null;
		try {
			scanner = new Scanner(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A file that cannot be opened yields null rather than an exception.
		if(scanner == null) {
			return null;
		}

		try {
			fileContents = new StringBuilder((int)file.length());
			while(scanner.hasNextLine()) {
				// Each line gets "\n" appended, so a last line without a newline still ends with
				// one, and "\r\n" endings become "\n".
				fileContents.append(scanner.nextLine() + "\n");
			}
		} finally {
			scanner.close();
		}
		return fileContents.toString();
	}
	
	/**
	 * Creates missing parent directories, then the file if it is absent. An existing file is
	 * returned as it is, and null is returned when the path ends up missing or names a directory.
	 */
	public static File createNewFile(String filePath) {
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!file.exists()){
			file = null;
		} else if (!file.isFile()) {
			file = null;
		}
		return file;
	}
	
	//ATTRIBUTE CONTROL
	
	/**
	 * Returns value if found for key,property
	 * @param key
	 * @param property
	 * @return value or null
	 */
	public static String getPropertyFromAttributes(LicenseBean bean,String key,String property) {
		String result = null;
		if (bean==null) return null;
		if (bean.getAttributes()==null || bean.getAttributes().isEmpty()) return null;
		Map<String, List<Map<String, String>>> attributes = bean.getAttributes();
		if (attributes.isEmpty()) return null;
		// Only the first map in the list for key is consulted, and a value that is null or only
		// whitespace is reported as null.
		List<Map<String, String>> mapValues = attributes.get(key);
		if (isNullOrEmpty(mapValues)) return null;
		Map<String, String> mapValue = mapValues.get(0);
		if (isNullOrEmpty(mapValue)) return null;
		String value = mapValue.get(property);
		if (correctString(value)) result=value;
		return result;
	}
	
	/**
	 * Replace value for key,property
	 * @param key
	 * @param property
	 * @param newValue
	 * @return true if the value was set, false otherwise
	 */
	public static boolean setPropertyToAttributes(LicenseBean bean,String key,String property,String newValue) {
		// Writes into the first map of the list for key, adding property there if it is absent. It
		// never creates the key or the map: a missing or empty list or first map returns false.
		// Changing attributes changes the string a checksum is built from.
		if (bean==null) return false;
		if (bean.getAttributes()==null || bean.getAttributes().isEmpty()) return false;
		Map<String, List<Map<String, String>>> attributes = bean.getAttributes();
		if (attributes.isEmpty()) return false;
		List<Map<String, String>> mapValues = attributes.get(key);
		if (isNullOrEmpty(mapValues)) return false;
		Map<String, String> mapValue = mapValues.get(0);
		if (isNullOrEmpty(mapValue)) return false;
		mapValue.put(property, newValue);
		return true;
	}
	
	private static boolean isNullOrEmpty(List<Map<String, String>> l) {
		if (l==null || l.isEmpty()) return true;
		return false;
	}
	
	private static boolean isNullOrEmpty(Map<String, String> l) {
		if (l==null || l.isEmpty()) return true;
		return false;
	}
	
	
	//CHECK TYPE FOR PROPERTIES
	
	public static boolean correctString(String str) {
		if ( str==null || str.trim().equals("")) return false;
		return true;
	}
	
	public static boolean correctInteger(String str) {
		if (correctString(str)) {
			try {
				// Acceptance rests on parseInt, which reads the longest leading number, so "12abc"
				// passes as 12 and "3.7" passes as 3.
				parseInt(str);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}
	
	public static Integer parseInt(String str) throws NumberFormatException {
		try {
			return NUMBER_0DECIMALS.parse(str).intValue();
		} catch (ParseException e) {
			throw new NumberFormatException(e.getMessage());
	    }
	}
	
	public static boolean correctBoolean(String str) {
		if (correctString(str)) {
			// Matching is exact, so "TRUE" or " true" is rejected.
			if (str.equals("true") || str.equals("false") || str.equals("1") || str.equals("0")) return true;
		}
		return false;
	}
}
