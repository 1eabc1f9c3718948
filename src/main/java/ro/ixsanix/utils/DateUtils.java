package ro.ixsanix.utils;

import java.awt.Component;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JTextField;

import mseries.ui.MDateEntryField;

import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.Logger;

public class DateUtils extends LangRoAll {
  /**
   * Fixed-length approximations used by getStringForDiff: a year is always 365 days
   * (31,536,000,000 ms) and a month always 30 days (2,592,000,000 ms), so leap years and real
   * month lengths are ignored.
   */
  public static long yearMillis = 3600L * 24 * 365 * 1000;
  public static long monthMillis = 3600L * 24 * 30 * 1000;
  public static long dayMillis = 3600L * 24 * 1000;
  public static long hoursMillis = 3600L * 1000;
  public static long minutesMillis = 60L * 1000;
  public static long secondsMillis = 1000L;
  public static int SECONDS_IN_A_DAY = 24 * 60 * 60;

  /**
   * Extrage anul dintr-o data
   */
  public static int getYearFromDate(Date date) {
    Calendar cal = null;
    cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    return cal.get(Calendar.YEAR);
  }

  /**
   * Extrage luna dintr-o data. Luna va fi intre 1 si 12;
   */
  public static int getMonthFromDate(Date date) {
    Calendar cal = null;
    cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    return cal.get(Calendar.MONTH) + 1;
  }

  /**
   * Extrage ziua din luna dintr-o data
   */
  public static int getDayFromDate(Date date) {
    Calendar cal = null;
    cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    return cal.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Retuneaza un obiect de tip Date luna si ziua sant cele date, anul este cel implicit
   */
  public static Date getDayInCurrentYear(int month, int day) {
    Calendar cal = null;
    cal = GregorianCalendar.getInstance();
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.DAY_OF_MONTH, day);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  /**
   * Returneaza un vector de date intre doua lalte, prima zi este inclusa si ulima exclusa
   */
  public static Vector<Date> getDaysInPerioada(Date firstDay, Date lastDay) {
    Vector<Date> l = new Vector();
    Date d = firstDay;
    // firstDay is included and lastDay excluded; if firstDay is not before lastDay the vector is
    // empty. Steps are calendar days, so each entry keeps firstDay's wall-clock time across DST
    // changes.
    while (d.before(lastDay)) {
      // A copy is stored so the list never shares the caller's firstDay instance.
      l.add(new Date(d.getTime()));
      d = DateUtils.advanceOneDay(d);
    }
    return l;

  }

  public static String getTimeFromDate(Date d) {
    return Formatters.TIME_FORMAT.format(d);
  }

  /**
   * Seteaza ora la o data Date primaData ----- HH:MM (ultimele doua siruri in format "12:00")
   */
  public static Date setTimeToDate2(Date primaData, JTextField hhmm) {
    Date a = null;
    String timeText = hhmm.getText();
    int h = 0, m = 0;
    try {
      // Only the first two ':'-separated tokens are read, so "12:30:45" is taken as 12:30. Hours
      // and minutes are not range-checked; the lenient calendar rolls "25:00" into the next day.
      StringTokenizer tk = new StringTokenizer(timeText, ":");
      h = Integer.parseInt(tk.nextToken());
      m = Integer.parseInt(tk.nextToken());
      a = setTimeToDate(primaData, h, m, 0, 0);
    } catch (NumberFormatException e) {
      // On a bad time the dialog opens on GuiUtils.currentFrame and null is returned, so callers
      // must check for null.
      DialogUtils.errorDialog(GuiUtils.currentFrame, "Timp incorect : " + timeText, LangRoAll.nuPotContinua);
      return null;
    } catch (NoSuchElementException e) {
      DialogUtils.errorDialog(GuiUtils.currentFrame, "Timp incorect : " + timeText, LangRoAll.nuPotContinua);
      return null;
    }

    return a;

  }

  /**
   * Seteaza ora la o data Date primaData ----- HH:MM (ultimele doua siruri in format "12:00")
   */
  public static Date setTimeToDate2(Date primaData, String timeText) {
    Date a = null;
    int h = 0, m = 0;
    try {
      StringTokenizer tk = new StringTokenizer(timeText, ":");
      h = Integer.parseInt(tk.nextToken());
      m = Integer.parseInt(tk.nextToken());
      a = setTimeToDate(primaData, h, m, 0, 0);
    } catch (NumberFormatException e) {
      DialogUtils.errorDialog(GuiUtils.currentFrame, "Timp incorect : " + timeText, LangRoAll.nuPotContinua);
      return null;
    } catch (NoSuchElementException e) {
      DialogUtils.errorDialog(GuiUtils.currentFrame, "Timp incorect : " + timeText, LangRoAll.nuPotContinua);
      return null;
    }

    return a;

  }

  /**
   * Seteaza ora la o data Date primaData ----- HH:MM
   */
  public static Date setTimeToDate(Component c, MDateEntryField data, JTextField hhmm) {
    Date a = null;

    try {
      // A date that fails to parse is reported on c, but a bad time is reported by setTimeToDate2
      // on GuiUtils.currentFrame; either way null comes back.
      a = data.getValue();
      a = setTimeToDate2(a, hhmm);
    } catch (ParseException e) {
      DialogUtils.errorDialog(c, "Va rugam completati corect data", LangRoAll.nuPotContinua);
      return null;
    }
    return a;

  }

  /**
   * Seteaza ora la o data Date primaData ----- HH:MM (ultimele doua siruri in format "12:00")
   */
  public static Date setTimeToDate(Component c, MDateEntryField dataEntry, String timeText) {
    Date a = null;
    try {
      a = dataEntry.getValue();
      a = setTimeToDate2(a, timeText);
    } catch (ParseException e) {
      DialogUtils.errorDialog(c, "Va rugam completati corect data", LangRoAll.nuPotContinua);
      return null;
    }

    return a;

  }

  /**
   * Returneaza ora curenta
   */
  public static long now() {
    return System.currentTimeMillis();
  }

  /**
   * Returneaza acum ca timestamp
   */
  public static Timestamp getCurrentTimestamp() {
    return new java.sql.Timestamp(System.currentTimeMillis());
  }

  /**
   * Returneaza peste 2000 de ani de la ziua curenta
   */
  public static java.sql.Timestamp getEndOfDays() {
    Calendar c = GregorianCalendar.getInstance();
    // Timestamp 2000 years after the current moment, an upper bound far beyond any real date.
    c.add(Calendar.YEAR, 2000);

    return new java.sql.Timestamp(c.getTime().getTime());
  }

  /**
   * Returneaza inceputul perioadei
   */
  public static java.sql.Timestamp getStartOfDays() {
    Calendar c = GregorianCalendar.getInstance();

    // Epoch zero: 1970-01-01 00:00:00 UTC.
    return new java.sql.Timestamp(0);
  }

  /**
   * Returneaza cate zile are luna din data ce o primeste
   */
  public static int getDaysPerMonth(Date d) {
    Calendar c = Calendar.getInstance();
    // Only year and month matter for the maximum, e.g. any date in February 2024 gives 29, any
    // date in April gives 30.
    c.set(d.getYear() + 1900, d.getMonth(), d.getDate());
    return c.getActualMaximum(Calendar.DAY_OF_MONTH);
  }

  /**
   * Aduna minutesToAdd
   */
  public static Date addMinutesToDate(Date date, int minutesToAdd) {
    long d = date.getTime();
    // 60L forces long arithmetic so large minute counts do not overflow int. The sum is elapsed
    // time, so across a DST change the wall-clock result moves by the DST saving.
    d = d + 60L * 1000 * minutesToAdd;

    return new Date(d);
  }

  /**
   * Aduna minutesToAdd la data
   */
  public static Date addMinutesToDateConsiderDST(Date date, int minutesToAdd) {
    boolean startDST = false, endDST = false;
    int dstOffsetBegin = 0;
    Calendar calendar = GregorianCalendar.getInstance();
    calendar.setTime(date);
    TimeZone tz = calendar.getTimeZone();
    dstOffsetBegin = tz.getDSTSavings();
    startDST = tz.inDaylightTime(date);

    long d = date.getTime();
    d = d + 60L * 1000 * minutesToAdd;

    Date dResult = new Date(d);
    int dstOffsetEnd = 0;
    Calendar calendar1 = GregorianCalendar.getInstance();
    calendar1.setTime(dResult);
    TimeZone tz1 = calendar1.getTimeZone();
    dstOffsetEnd = tz1.getDSTSavings();
    endDST = tz1.inDaylightTime(dResult);

    // Both ends share the same DST state, so the plain elapsed-time sum is returned unchanged.
    if ((startDST && endDST) || (!startDST && !endDST)) {
      return dResult;
    }

    // Calculate the DST offset.
    long offset = (startDST ? dstOffsetBegin : 0) - (endDST ? dstOffsetEnd : 0);
    offset = endDST ? (-dstOffsetEnd) : offset;
    d = dResult.getTime();
    d += offset;
    return new Date(d);

  }

  public static Date getDayInWeek(int daysInWeek, int hour, int min) {
    Calendar cal = null;
    cal = GregorianCalendar.getInstance();

    // daysInWeek uses Calendar constants (1 = Sunday ... 7 = Saturday); the day is picked within
    // the current week as bounded by the default locale's first day of week.
    cal.set(Calendar.DAY_OF_WEEK, daysInWeek);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, min);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  /**
   * Aduna timeToAdd zile la data
   */
  @Deprecated
  public static Date addDaysToDate(Date date, int timeToAdd) {
    long d = date.getTime();
    // Adds fixed 24-hour blocks; unlike advanceOneDay, across a DST change the wall-clock time
    // shifts by an hour.
    d = d + 3600L * 24 * 1000 * timeToAdd;

    return new Date(d);
  }

  public static Date get12Hour(long currentTime) {
    long d = currentTime;
    // Truncates to whole seconds, so after the setters the result is exactly 12:00:00.000 local
    // time on that day.
    d = d - d % 1000;
    Date now = new Date(d);
    now.setHours(12);
    now.setMinutes(0);
    now.setSeconds(0);
    return now;
  }

  /**
   * The year comes from the current moment; the result is 1 January, 00:00:00.000 local time.
   */
  public static Date getFirstDayOfCurrentYear() {
    Calendar cal = GregorianCalendar.getInstance();
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.MONTH, Calendar.JANUARY);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  public static Date getFirstDayOfCurrentMonth() {
    Calendar cal = GregorianCalendar.getInstance();
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  /**
   * @param monthJAN=0 , month1=1 ... monthDEC=11
   */
  public static Date getFirstDay(int month, int year) {
    // Month is 0-based and the calendar is lenient, so month 12 gives January of year + 1.
    Calendar cal = GregorianCalendar.getInstance();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTime();
  }

  /**
   * @param monthJAN=0 , month1=1 ... monthDEC=11
   */
  public static Date getLastDay(int month, int year) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month);
    // Day 1 is set before adding the month so no month-end clamping occurs; stepping back one day
    // then lands on the last day, e.g. month 1 of 2024 goes to 1 March, then 29 February, at 00:00
    // rather than end of day.
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    cal.add(Calendar.MONTH, 1);
    cal.add(Calendar.DAY_OF_MONTH, -1);
    return cal.getTime();
  }

  public static Date getStartOfDay(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    return cal.getTime();
  }

  /**
   * In functie de zi aflata in data, afla ziua de luni din saptamana in care se afla ziua
   */
  public static Date getStartOfWeek(Date date) {
    // Which Monday is returned depends on the default locale's first day of week, since
    // DAY_OF_WEEK is set within the date's calendar week. Time of day is kept.
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    // Roweek-2 US-1
    cal.set(Calendar.DAY_OF_WEEK, 2);
    return cal.getTime();
  }

  public static Date getStartOfWeek(Date date, int day) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.DAY_OF_WEEK, day);
    return cal.getTime();
  }

  /**
   * In functie de o data afla prima zi din luna datei
   */
  public static Date getStartOfMonth(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    // Time of day is kept, unlike getFirstDay.
    cal.set(Calendar.DAY_OF_MONTH, 1);
    return cal.getTime();
  }

  public static Date getEndOfDay(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 23);
    cal.set(Calendar.MINUTE, 59);
    cal.set(Calendar.SECOND, 59);
    // Last millisecond of the day, so an inclusive "<=" comparison covers the whole day.
    cal.set(Calendar.MILLISECOND, 999);

    return cal.getTime();
  }

  /**
   * Peste o zi de la data trimisa
   **/

  public static Date advanceOneDay(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    // Calendar arithmetic keeps the wall-clock time across DST changes, so the step may be 23 or
    // 25 hours.
    cal.add(Calendar.DATE, 1);

    return cal.getTime();
  }

  /**
   * Peste o saptamina de la date trimisa
   */
  public static Date advanceOneWeek(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.WEEK_OF_YEAR, 1);

    return cal.getTime();
  }

  /**
   * Aduna numarul de luni dat de data trimisa
   */
  public static Date addMonthsToDate(Date date, int monthsToAdd) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    // GregorianCalendar clamps to the month's length: 31 January plus one month gives 28 or 29
    // February.
    cal.add(Calendar.MONTH, monthsToAdd);
    return cal.getTime();
  }

  /**
   * Adauga o luna la data trimisa
   */
  public static Date advanceOneMonth(Date date) {
    return addMonthsToDate(date, 1);
  }

  /**
   * Aduna yearsToAdd ani la date
   */
  public static Date addYearsToDate(Date date, int yearsToAdd) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.YEAR, yearsToAdd);

    return cal.getTime();
  }

  /** Parses the string with the given format, returns null on error */
  public static Date getDate(String date, SimpleDateFormat sdf) {
    Date d = null;
    try {
      // Returns null when parsing fails; the exception is only logged. The caller's
      // SimpleDateFormat is used directly and is not thread-safe.
      d = sdf.parse(date);
    } catch (ParseException e) {
      Logger.logException(DateUtils.class.getSimpleName(), e);
    }

    return d;
  }

  public static Date setTimeToDate(Date date, int hour, int minutes, int seconds, int millis) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minutes);
    cal.set(Calendar.SECOND, seconds);
    cal.set(Calendar.MILLISECOND, millis);
    return cal.getTime();
  }

  /** Return the number of the week in the year */
  public static int getNrOfWeekOfYear(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);

    return cal.get(Calendar.WEEK_OF_YEAR);
  }

  /** Return the number of the month in the year, from 0 to 11 */
  public static int getNrOfMonthOfYear(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);

    return cal.get(Calendar.MONTH);
  }

  /** Return the number of the day in the week, between 1 and 7, sunday is lower */
  public static int getNrOfDayInWeek(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);

    return cal.get(Calendar.DAY_OF_WEEK);
  }

  /** Return the number of the day in the month */
  public static int getNrOfDayInMonth(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);

    return cal.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Returns the year for a date
   */
  public static int getYear(Date date) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    return cal.get(Calendar.YEAR);
  }

  /**
   * Retuneaza saptamana intr-o perioada de un an
   */
  public static int getWeekInYear(Date date) {
    // The week number is that of the Monday in the date's week, not of the date itself, which
    // matters for dates near the year boundary.
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTime(date);
    // Seteaza ca fiind prima zi a saptamani luni
    cal.set(Calendar.DAY_OF_WEEK, 2);
    // Returneaza saptamana din an pentru luni
    return cal.get(Calendar.WEEK_OF_YEAR);

  }

  /**
   * Face o clona a unui Timestamp dar ii modifica milisecundele din data
   * 
   * @param ts
   *          obiectul Timestamp
   * @param millis
   *          milisecundele de trecut ca timestamp
   */
  public static Timestamp setMillis(Timestamp ts, int millis) {
    Calendar cal = GregorianCalendar.getInstance();
    cal.setTimeInMillis(ts.getTime());
    cal.set(Calendar.MILLISECOND, millis);
    return new Timestamp(cal.getTimeInMillis());
  }

  /**
   * Compara doua timestampuri, daca sunt din acelasi minut returneza true orice alta data returneaza false
   */
  public static boolean sameMinute(Timestamp t1, Timestamp t2) {
    // Integer division buckets epoch milliseconds into whole minutes, e.g. 12:00:00.000 and
    // 12:00:59.999 match, 12:00:59.999 and 12:01:00.000 do not.
    if (t1.getTime() / minutesMillis == t2.getTime() / minutesMillis) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returneaza true daca doua date sunt in aceeasi zi, ore si minute nu are importanta
   */
  public static boolean sameDay(Date d1, Date d2) {
    // Buckets are 24-hour spans counted from the epoch, i.e. UTC days; two local times of the same
    // calendar day can compare unequal when the zone offset is non-zero.
    if (d1.getTime() / dayMillis == d2.getTime() / dayMillis) {
      return true;
    } else {
      return false;
    }
  }

  public static String getDiferentaIntreOre(long ora_start, long ora_end) {
    long diff = ora_end - ora_start;

    return getStringForDiff(diff);
  }

  public static String getStringForDiff(long diff) {
    long rest = diff;
    // Uses the fixed 365-day year and 30-day month; e.g. 90,061,000 ms gives "1 zile,1 ore,1
    // minute,1 secunde". Zero units are omitted, a zero diff gives "", and no space follows the
    // commas.
    int years = (int) (rest / yearMillis);
    rest = rest - years * yearMillis;
    int months = (int) (rest / monthMillis);
    rest = rest - months * monthMillis;
    int days = (int) (rest / dayMillis);
    rest = rest - days * dayMillis;
    int hours = (int) (rest / hoursMillis);
    rest = rest - hours * hoursMillis;
    int minutes = (int) (rest / minutesMillis);
    rest = rest - minutes * minutesMillis;
    int seconds = (int) (rest / secondsMillis);

    String s = (years != 0 ? years + " ani," : "") + (months != 0 ? months + " luni," : "") + (days != 0 ? days + " zile," : "")
        + (hours != 0 ? hours + " ore," : "") + (minutes != 0 ? minutes + " minute," : "") + (seconds != 0 ? seconds + " secunde" : "");

    return s;

  }

  public static int getNrZileForDiff(long diff) {
    // The long division already drops partial days before rounding, so 1.9 days gives 1.
    return Math.round(diff / dayMillis);
  }

  public static String getHoursForDiff(long diff) {
    long rest = diff;
    // Hours are not capped at a day: 90,000,000 ms gives "25 ore,".
    int hours = (int) (rest / 3600000L);
    rest = rest - hours * 3600000L;
    int minutes = (int) (rest / 60000L);
    rest = rest - minutes * 60000L;
    int seconds = (int) (rest / 1000L);
    return (hours != 0 ? hours + " ore," : "") + (minutes != 0 ? minutes + " minute," : "") + (seconds != 0 ? seconds + " secunde" : "");

  }

  /**
   * Returneaza inceputul secolului
   */
  public static Date getStartOfCentury() {
    // Months are 0-based in getFirstDay, so month 0 yields 1 January 1900, 00:00 local time.
    return getFirstDay(0, 1900);
  }

  /**
   * Aduna milisecunde la data trimisa, daca totalul adunat este negativ se scad milisecunde de la data respectiva
   */
  public static Date addMillisToDate(Date date, long millis) {
    long d = date.getTime();
    d = d + millis;

    return new Date(d);
  }

  /**
   * Scade milisecunde la data trimisa
   */
  public static Date minusMillis(Date date, long millis) {
    long d = date.getTime();
    d = d - millis;

    return new Date(d);
  }

  /**
   * Returneaza perioadele lunilor din anul trimis, ca perechi from , to; to este prima zi a lunii urmatoare
   */
  public static Timestamp[][] getMonthsInYear(String year) {
    Timestamp[][] dateCurs = new Timestamp[12][2];
    // A non-numeric year throws NumberFormatException. Each entry's end equals the next entry's
    // start; December ends on 1 January of the following year.
    int yearInt = Integer.parseInt(year);
    for (int i = 0; i < dateCurs.length; i++) {
      Date startMonth = DateUtils.getFirstDay(i, yearInt);
      Date end;
      if (i < 11) {
        end = getFirstDay(i + 1, yearInt);
      } else {
        end = getFirstDay(0, yearInt + 1);
      }
      dateCurs[i][0] = new Timestamp(startMonth.getTime());
      dateCurs[i][1] = new Timestamp(end.getTime());
    }
    return dateCurs;
  }

  public static String getHumanDate(int month, int year) {
    Date firstDay = DateUtils.getFirstDay(month, year);
    return Formatters.MONTH_YEAR_HUMAN_FORMAT.format(firstDay);
  }

  /**
   * Checks if a millis is in the list of days, using 1 for Monday, 2 for Tuesday ... 7 for sunday The entry is like
   * 1234567 or * for all days
   */
  public static boolean checkDayOfWeek(String days, long millis) {
    // A '*' anywhere in days matches every day.
    if (days.contains("*")) {
      return true;
    } else {
      Calendar cal = GregorianCalendar.getInstance();
      cal.setTimeInMillis(millis);
      int day = cal.get(Calendar.DAY_OF_WEEK);
      // DAY_OF_WEEK is 1 for Sunday in every locale; the decrement maps Monday to 1
      // and Sunday to 0, which becomes 7 below.
      day--;
      // Pentru duminica incepe ziua cu 0
      if (day == 0) {
        day = 7;
      }
      // Any occurrence of the digit matches, so "135" accepts days 1, 3 and 5.
      if (days.contains(day + "")) {
        return true;
      } else {
        return false;
      }

    }
  }

  public static Date getStartOf2000() {
    // Month 0 is January here as well: 1 January 2000.
    return getFirstDay(0, 2000);
  }

  public static String getStringTimeUntilDate(Date date) {
    Calendar mydate = Calendar.getInstance();
    mydate.setTime(date);
    Calendar now = Calendar.getInstance();

    long timeDiff = mydate.getTimeInMillis() - now.getTimeInMillis();
    // Whole days are dropped by the modulo, so a date 1 day and 2 hours ahead gives "02:00:00".
    long secondsUntil = (timeDiff / 1000) % SECONDS_IN_A_DAY;

    long seconds = secondsUntil % 60;
    long minutes = (secondsUntil / 60) % 60;
    long hours = secondsUntil / 3600;
    if (seconds < 0) {
      seconds = 0;
    }

    return ((hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds));
  }

  public static Date getDateFromStringMultipleFormats(String param, String format) {
    // Unlike getDate, an invalid or unparsable param yields the current time, never null.
    Date retDate = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    try {
      if (Validators.correctDate(param, sdf)) {
        retDate = sdf.parse(param);
      }

    } catch (ParseException e) {
      Logger.logException("DateUtils : ", e);
    }
    return retDate;
  }

}
