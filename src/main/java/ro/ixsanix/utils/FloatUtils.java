/*
 * Tax and rounding helpers for double amounts. The tax split methods divide a gross amount by one
 * plus the rate and round to six decimals. The public rounding methods all delegate to a single
 * BigDecimal half-up routine.
 */
package ro.ixsanix.utils;

import java.math.BigDecimal;

import ro.prinezo.utils.noarch.Logger;

public class FloatUtils {

  
  public static double getTva(double val,double cota){
    
    // val is a gross amount that already includes tax at fraction cota. For example, val 119 and
    // cota 0.19 give 119 / 1.19 * 0.19 = 19.
    double result = val/(1+cota)*cota;
    return round6Decimals(result);

  }
  
  public static double getValoareFaraTva(double val,double cota){
    
    // With the same inputs this gives the net amount, 119 / 1.19 = 100.
    double result = val/(1+cota);
    return round6Decimals(result);

  }
  
  @Deprecated
  public static long convertToLong(double valoareReala, int zecimale) {
    double valoareZecimala;
    long valoareLong;

    valoareZecimala = valoareReala * Math.pow(10, zecimale);
    // Scales the value to an integer count of the smallest unit. For example, 1.5 with 1 decimal
    // gives 15.
    valoareLong = Math.round(valoareZecimala);

    return valoareLong;
  }

  public static double roundFloat(double valoareReala, int zecimale) {
    return roundDoubleUp(valoareReala, zecimale);
  }

  @Deprecated
  public static double truncFloat(double valoareReala, int zecimale) {
    double valoareZecimala;
    double valoareTrunc;
    valoareZecimala = valoareReala * Math.pow(10, zecimale);
    // Truncates toward zero, so -1.234 with 2 decimals gives -1.23.
    valoareTrunc = (valoareZecimala < 0 ? Math.ceil(valoareZecimala) : Math.floor(valoareZecimala)) / Math.pow(10, zecimale);
    return valoareTrunc;
  }

  /*****************************************************************************
   * Rotunjeste un double la nrMax zecimale
   * 
   * @param d
   *          numarul de rotunjit
   * @param nrMaxZecimale
   *          nr max de zecimale pe care le pastreaza
   ****************************************************************************/
  public static double roundDouble(double d, int nrMaxZecimale) {
    return roundDoubleUp(d, nrMaxZecimale);
  }

  public static double roundDoubleUp(double d, int nrMaxZecimale) {
    try {
    // Rounds half-up in two steps: first to four extra digits, then to the target scale. For
    // example, 2.345 with 2 decimals gives 2.3450, then 2.35.
    BigDecimal b1 = BigDecimal.valueOf(d).setScale(nrMaxZecimale + 4, BigDecimal.ROUND_HALF_UP);
    BigDecimal b2 = BigDecimal.valueOf(b1.doubleValue()).setScale(nrMaxZecimale, BigDecimal.ROUND_HALF_UP);
      return b2.doubleValue();
    }catch(Exception e){
      // NaN or infinity makes BigDecimal.valueOf throw, so such input reaches this point and is
      // returned unrounded.
      Logger.logException(FloatUtils.class.getName(), e);
      Logger.logError(FloatUtils.class.getName(),"Returnez rezultatul nerotunjit : "+d);
   
    }
    return d;
  }
  
  
  public static double round6Decimals(double d){
    return roundDoubleUp(d, 6);
  }

}
