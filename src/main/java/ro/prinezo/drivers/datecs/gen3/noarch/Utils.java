/*
 * Static helpers for the driver: number and date formats, one-byte-per-character conversion
 * between strings and byte arrays, a checksum over a framed command, bit extraction, splitting
 * text into fixed-width pieces, and mapping payment names to single-character codes. The methods
 * keep no state between calls; the format fields are shared static instances.
 */
package ro.prinezo.drivers.datecs.gen3.noarch;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class Utils {

	/**
	 * Formatul pentru pret, cu cel mult doua zecimale.
	 */
	public static final DecimalFormat PRICE_FORMAT = 
				new DecimalFormat("###0.##");
	
	
	/**
	 * Prints at most three decimals and no grouping, e.g. 1.25 as 1.25 and 2.0 as 2; the decimal
	 * separator follows the default locale.
	 */
	public static final DecimalFormat QUANTITY_FORMAT = 
				new DecimalFormat("###0.###");
	
	/**Formatul comun al datei ddMMyy*/
	public static final SimpleDateFormat DATA_FORMAT = 
				new SimpleDateFormat("ddMMyy");
	
	public static final double ZERO_VALUES=0.0001;
	

	
	
	
	/**
	 * True only strictly inside ±0.0001 (the ZERO_VALUES bound, written here as a literal), so
	 * 0.0001 itself does not count as zero.
	 */
	public static boolean isValueZero(double valueToTest){
		
		if((valueToTest>-0.0001)&&(valueToTest<0.0001)){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Keeps only the low eight bits of each char, so characters above U+00FF lose their high byte.
	 */
	public static byte[] getAsciiCod(String value){
		
		byte[] toSend = new byte[value.length()];
		for(int i=0;i<value.length();i++){
			
			toSend[i] = (byte)value.charAt(i);
		}
		return toSend;
	}
	
	
	/**
	 * A negative byte widens to a char in U+FF80..U+FFFF, so this reverses getAsciiCod only for
	 * bytes 0 to 127.
	 */
	public static String getStringFromAscii(byte[] ascii){
		StringBuilder value = new StringBuilder();
		for(byte b:ascii){
			value.append((char)b);
		}
		return value.toString();
	}
	
	
	/**
	 * Sums the unsigned bytes after the first and before the last five, keeps the sum modulo
	 * 65536, and writes it as four digits offset from '0', most significant first. E.g. a sum of
	 * 419 (1, 10, 3 in base 16) gives '0','1',':','3'.
	 */
	public static byte[] calcCRC(byte[] tComand){
		byte[] crc = {(byte)'0',(byte)'0',(byte)'0',(byte)'0'};
		int dec = 0;   
		for(int i=1;i<tComand.length - 5;i++){
			System.out.print(tComand[i]+" ");

			if(tComand[i] < 0){
				dec += (tComand[i])&0xFF;
			}else{
				dec += tComand[i];
			}
		}
		dec = dec%(256*256);
		int j=3;
		while(dec>0){
			crc[j] = (byte)((byte)((dec)%16)+'0');
			dec = dec/16;
			j--;
		}
		return crc;
	}
	
	
	/**
	 * Stores bits least significant first in only eight slots, so val must be below 256; zero or
	 * negative val leaves all zeros.
	 */
	public static byte[] getBinary(int val){
		byte[] bin = new byte[8];
		int i=0;
		while(val > 0){
			bin[i] = (byte)(val % 2);
			val = val/2;
			i++;
		}
		return bin;
	}
	
	
	/**
	 * Compares only a.length bytes, so b must be at least that long; any extra bytes in b are
	 * ignored.
	 */
	public static boolean verifyByteArray(byte[] a,byte[] b){
		boolean output = true;
		int i = 0;
		for(byte c:a){
			if(c!=b[i]){
				output = false;
				break;
			}
			i++;
		}
		return output;
	}
	
	
	
	
	public static char[] getAllTaxType(){
		char[] all = new char[8];
		all[0]='A';
		all[1]='B';
		all[2]='C';
		all[3]='D';
		all[4]='E';
		all[5]='F';
		all[6]='G';
		all[7]='H';
		
		
		return all;
	}
	
	
	
	
	public static Date convertStringtoDate(String d){
		Date newday = null;
		try {
			newday = new SimpleDateFormat("ddMMyyyy",Locale.ROOT).parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newday;
	}
	
	
	public static boolean isOn(int value,int bitPosition){
		boolean flag = false;
		byte[] binaryForm = getBinary(value+256);
		if(binaryForm[bitPosition]==1) flag = true;
		
		return flag;
	}
	
	
	
	/**
	 * Splits into ceil(length / numberCar) pieces; e.g. 23 characters with numberCar 10 give
	 * pieces of 10, 10 and 3. Empty text gives an empty array, and numberCar 0 throws
	 * ArithmeticException.
	 */
	public static String[] cutTextForLength(int numberCar,String wholeText){
		int textLength = wholeText.length();
		int linii = textLength/numberCar;
		
		if (textLength % numberCar > 0) {
			linii++;
		}
		
		String[] all = new String[linii];
		
		for(int i=0;i<linii;i++){
			
			int beginIndex = i*numberCar;
			int endIndex = 0;
			
			if(wholeText.substring(beginIndex).length() < numberCar){
				endIndex = beginIndex + wholeText.substring(beginIndex).length();
			}
			else{
				endIndex = beginIndex+numberCar;
			}
			all[i] = wholeText.substring(beginIndex, endIndex);
		}
		
		return all;
	}
	
	
	
	
	public static String getStackTrace(final Throwable throwable) {
	     final StringWriter sw = new StringWriter();
	     final PrintWriter pw = new PrintWriter(sw);
	     throwable.printStackTrace(pw);
	     return sw.toString();
	}
	
	
	
	/**
	 * Falls back to 'P' when no name matches. Names are compared ignoring case, and plata must not
	 * be null.
	 */
	public static char selectPayMode(String plata){
		
		
		int tipPlata=(int)'P';
		if(plata.equalsIgnoreCase(Enums.tipPlata.Coupon.getName()))
			tipPlata=(int)'J';
		if(plata.equalsIgnoreCase(Enums.tipPlata.Check.getName()))
			tipPlata=(int)'D';
		if(plata.equalsIgnoreCase(Enums.tipPlata.Voucher.getName()))
			tipPlata=(int)'I';
		if(plata.equalsIgnoreCase(Enums.tipPlata.CreditCard.getName()))
			tipPlata=(int)'N';
		if(plata.equalsIgnoreCase(Enums.tipPlata.DebitCard.getName()))
			tipPlata=(int)'C';
		
			System.out.println("TEST PayMOde"+plata+" : "+((char)tipPlata));
		return (char)tipPlata;
	}
	
	/**
	 * StringTokenizer drops empty tokens, so "a;;b" split on ';' gives a and b, and empty input
	 * gives an empty vector.
	 */
	public static Vector<String> splitString(String array,char separator){
		
		String charSeparator=""+separator;
		StringTokenizer stringTokenizer=new StringTokenizer(array, charSeparator);
		Vector<String> coduri=new Vector<String>();
		while(stringTokenizer.hasMoreTokens()){
			String value=stringTokenizer.nextToken();
			coduri.add(value);
		}
		
		
		return coduri;
		 
		
		
		
	}
}
