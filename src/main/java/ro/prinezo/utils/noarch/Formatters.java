package ro.prinezo.utils.noarch;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formatele comune de data si numere. Numerele folosesc mereu punctul ca separator de decimale si
 * virgula ca separator de mii, oricare ar fi locale-ul masinii, ca "12.50" sa fie citit la fel
 * peste tot. Modelele urmeaza Utils.getStringXDecimals: "###0." + n x '#' (zerourile de la coada
 * se taie), _NO_TRUNC cu '0' (toate decimalele se afiseaza), _THOUSANDS cu "#,##0.".
 */
public class Formatters
{
  public static final SimpleDateFormat DATE_FORMAT                     = new SimpleDateFormat("yyyy-MM-dd");
  public static final SimpleDateFormat SHORT_DATE_FORMAT_RO            = new SimpleDateFormat("dd.MM.yy");
  public static final SimpleDateFormat TIME_FORMAT                     = new SimpleDateFormat("HH:mm");
  public static final SimpleDateFormat DATE_TIME_AND_SECONDS_FORMAT    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  public static final SimpleDateFormat FULL_TIMESTAMP                  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  /** intra in nume de fisiere si dupa un '|', deci fara : / | ; */
  public static final SimpleDateFormat DATE_TIME_SECONDS_MILLIS_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");
  public static final SimpleDateFormat currentDateAndTimeForFileSystem = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
  public static final SimpleDateFormat currentDateAndTimeForPrinter    = new SimpleDateFormat("dd.MM.yyyy HH:mm");
  public static final SimpleDateFormat MONTH_YEAR_HUMAN_FORMAT         = new SimpleDateFormat("MMMM yyyy", new Locale("ro", "RO"));

  public static final DecimalFormat NUMBER_0DECIMALS                        = number("###0");
  public static final DecimalFormat NUMBER_0DECIMALS_THOUSANDS              = number("#,##0");

  public static final DecimalFormat NUMBER_2DECIMALS                        = number("###0.##");
  public static final DecimalFormat NUMBER_2DECIMALS_NO_TRUNC               = number("###0.00");
  public static final DecimalFormat NUMBER_2DECIMALS_THOUSANDS              = number("#,##0.##");
  public static final DecimalFormat NUMBER_2DECIMALS_NO_TRUNC_THOUSANDS     = number("#,##0.00");

  public static final DecimalFormat NUMBER_3DECIMALS                        = number("###0.###");
  public static final DecimalFormat NUMBER_3DECIMALS_NO_TRUNC               = number("###0.000");
  public static final DecimalFormat NUMBER_3DECIMALS_THOUSANDS              = number("#,##0.###");
  public static final DecimalFormat NUMBER_3DECIMALS_NO_TRUNC_THOUSANDS     = number("#,##0.000");

  public static final DecimalFormat NUMBER_4DECIMALS                        = number("###0.####");
  public static final DecimalFormat NUMBER_4DECIMALS_NO_TRUNC               = number("###0.0000");
  public static final DecimalFormat NUMBER_4DECIMALS_THOUSANDS              = number("#,##0.####");
  public static final DecimalFormat NUMBER_4DECIMALS_NO_TRUNC_THOUSANDS     = number("#,##0.0000");

  public static final DecimalFormat NUMBER_5DECIMALS_NO_TRUNC               = number("###0.00000");
  public static final DecimalFormat NUMBER_5DECIMALS_NO_TRUNC_THOUSANDS     = number("#,##0.00000");

  public static final DecimalFormat NUMBER_6DECIMALS                        = number("###0.######");
  public static final DecimalFormat NUMBER_6DECIMALS_NO_TRUNC               = number("###0.000000");
  public static final DecimalFormat NUMBER_6DECIMALS_THOUSANDS              = number("#,##0.######");
  public static final DecimalFormat NUMBER_6DECIMALS_NO_TRUNC_THOUSANDS     = number("#,##0.000000");

  public static final DecimalFormat NUMBER_10DECIMALS                       = number("###0.##########");
  public static final DecimalFormat NUMBER_10DECIMALS_NO_TRUNC              = number("###0.0000000000");
  public static final DecimalFormat NUMBER_10DECIMALS_THOUSANDS             = number("#,##0.##########");
  public static final DecimalFormat NUMBER_10DECIMALS__NO_TRUNC_THOUSANDS   = number("#,##0.0000000000");

  private static DecimalFormat number(String pattern)
  {
    return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
  }
}
