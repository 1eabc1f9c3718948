/*
 * Validates the text of a cash-register receipt, where each line is a command such as
 * "S,1,...;field;field". The receipt is split into lines, and each line holds fields separated by
 * ';'. correctBon is a quick syntax pass: it tests every line against the public pattern list and
 * shows an HTML error dialog with the bad lines in red. checkForErrors goes line by line, keeps
 * running totals and payments, and records per-line errors plus receipt-level errors.
 * createFprintLikeOutput turns those error collections into a text report with one status line per
 * input line. main and checkFile run sample files through both steps and print the reports.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.ixsanix.ecr.EcrPaymentType;
import ro.ixsanix.ecr.EcrType;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.prinezo.drivers.datecs.gen3.noarch.Validators;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class BonValidator {

    public BonValidator() {
    }

    /**
     * Error kinds produced by the validator, each with a flag saying whether it can be repaired.
     * Only TOTALUL_NU_ACOPERA_PRODUSELE and TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL are built
     * with true.
     */
    public static enum ERROR_TYPE {

        TOTALUL_NU_ACOPERA_PRODUSELE(true), TVA_INCORECT(false), DEPARTAMENT_INCORECT(false), TIP_PLATA_INCORECT(false), SINTAXA_INCORECTA(false), NR_LOGIC_INCORECT(false),
        FUNCTIE_RETUR_NESUPORTATA(false), PLATA_MAI_MARE_DECAT_TOTALUL_SI_NU_POT_DA_REST(false), TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL(true);
        private boolean canBeRepaired;

        ERROR_TYPE(boolean canBeRepaired) {
            this.canBeRepaired = canBeRepaired;
        }

        public final boolean isCanBeRepaired() {
            return canBeRepaired;
        }
    }

    /**
     * Severity used as the key of every one-entry error map. createFprintLikeOutput marks a line
     * "Er" only for ERROR entries, but WARNING entries are still listed by name.
     */
    public static enum ERROR_FUNCTION {

        WARNING, ERROR
    }
    /**
     * Sale line: "S," then digits, a comma, a field up to ';', a name field, a non-negative price
     * and quantity (up to 10 integer digits, optional point, decimals), then three digit-only
     * fields and anything else. matches() needs the whole line to fit, and letters match in either
     * case.
     */
    private static final Pattern sellLinePattern = Pattern.compile("S,[0-9]*,[^;]*;[^;]*;[0-9]{1,10}[.]?[0-9]*;[0-9]{1,10}[.]?[0-9]*;[0-9]*;[0-9]*;[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * Same sale layout, but the price starts with '-'.
     */
    private static final Pattern sellNegativePricePattern = Pattern.compile("S,[0-9]*,[^;]*;[^;]*;-[0-9]{1,10}[.]?[0-9]*;[0-9]{1,10}[.]?[0-9]*;[0-9]*;[0-9]*;[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * Same sale layout, but the quantity starts with '-'. A line where both price and quantity are
     * negative fits none of the three sale patterns.
     */
    private static final Pattern sellNegativeAmountPattern = Pattern.compile("S,[0-9]*,[^;]*;[^;]*;[0-9]{1,10}[.]?[0-9]*;-[0-9]{1,10}[.]?[0-9]*;[0-9]*;[0-9]*;[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * Any "T," line with at least one ';'. Every payment pattern below also fits this one, so
     * checkForErrors must test those first.
     */
    private static final Pattern totalLinePattern = Pattern.compile("T,[0-9]*,[^;]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * Payment line whose field after the first ';' is one digit from 0 to 6, followed by ';'.
     */
    private static final Pattern paymentLinePattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];.*", Pattern.CASE_INSENSITIVE);
    /**
     * Payment line with code 4. It also fits paymentLinePattern and paymentWithAmountPattern.
     */
    private static final Pattern paymentCode4Pattern = Pattern.compile("T,[0-9]*,[^;]*;[4];.*", Pattern.CASE_INSENSITIVE);
    /**
     * Payment line with code 8. In checkForErrors it turns on the flag that rejects every later
     * line.
     */
    private static final Pattern paymentCode8Pattern = Pattern.compile("T,[0-9]*,[^;]*;[8];.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern departmentLinePattern = Pattern.compile("D,[0-9]*,[^;]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * Payment line with code 0-6 followed by a non-negative amount field.
     */
    private static final Pattern paymentWithAmountPattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];[0-9]{1,10}[.]?[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern productLinePattern = Pattern.compile("P,[0-9]*,[^;]*;[^;]*;.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern zReportPattern = Pattern.compile("Z.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern xReportPattern = Pattern.compile("X.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern cashDrawerPattern = Pattern.compile("A.*", Pattern.CASE_INSENSITIVE);
    /**
     * Input line whose second field is the flag 0 or 1.
     */
    private static final Pattern inputLinePattern = Pattern.compile("I,[0-9]*,[^;]*;[0-1];.*", Pattern.CASE_INSENSITIVE);
    /**
     * Percentage adjustment line: type 0 or 1, then a non-negative amount.
     */
    private static final Pattern adjustmentLinePattern = Pattern.compile("C,[0-9]*,[^;]*;[0-1];[0-9]{1,10}[.]?[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern blockLinePattern = Pattern.compile("H.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern unblockLinePattern = Pattern.compile("F.*", Pattern.CASE_INSENSITIVE);
    /**
     * Patterns used by correctBon's syntax pass, where a line passes if any one of them matches.
     * paymentCode4Pattern is not listed, but code-4 lines still pass through totalLinePattern.
     */
    public static final Pattern[] patterns = new Pattern[]{sellLinePattern, totalLinePattern, paymentLinePattern, paymentWithAmountPattern, adjustmentLinePattern, productLinePattern, zReportPattern, xReportPattern, cashDrawerPattern, inputLinePattern, blockLinePattern, unblockLinePattern, paymentCode8Pattern, departmentLinePattern, sellNegativePricePattern, sellNegativeAmountPattern};

    /**
     * Returns true when every line matches a known pattern. Otherwise it builds one HTML message
     * listing all lines, with the failing ones in red, shows it in an error dialog, and returns
     * false. An empty collection returns true and shows no dialog.
     */
    public static boolean correctBon(Collection<String> bon) {
        StringBuilder verificareBon = new StringBuilder();
        boolean eroareDetectata = false;
        for (String line : bon) {
            boolean okLine;

            if (!(okLine = matchesAnyPattern(line))) {
                eroareDetectata = true;
                verificareBon.append("<br><font color=red>").append(line).append("</font>");
            } else {
                verificareBon.append("<br>").append(line);
            }
        }

        if (eroareDetectata) {
            // Inserting at index 0 puts the header before the lines that were already appended.
            verificareBon.insert(0, "<html>Formatul bonului este incorrect:");
            verificareBon.append("<br><br><font size=4>Bonul este ignorat.</font></html>");

            DialogUtils.errorDialog(GuiUtils.currentFrame, verificareBon.toString(), LangRoAll.eroare);
            return false;
        }
        return true;
    }

    /**
     * Whole-line matching, so any trailing text must be covered by the pattern's own ".*".
     */
    private static boolean matchesAnyPattern(String line) {
        for (int i = 0; i < patterns.length; i++) {
            Pattern pattern = patterns[i];

            Matcher matcher = pattern.matcher(line);
            boolean matches;
            if ((matches = matcher.matches()) == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether the entire line matches the given pattern.
     */
    private static boolean matchesPattern(Pattern integerPattern, String line) {
        boolean matches;
        Matcher matcher = integerPattern.matcher(line);

        if ((matches = matcher.matches()) == true) {
            return true;
        }

        return false;
    }

    /**
     * Decides whether a total or payment line may be accepted, given what has been paid so far. It
     * appends any error to the vector passed in. If a closing line was already recorded in arePays
     * and the model forbids a total after full payment, it adds a WARNING and returns true when
     * generateWarning is set; otherwise it adds an ERROR and returns false. With nothing recorded,
     * an overpayment, or an exact payment of a positive total, is rejected on such models.
     * Example: total 10 and paid 10 gives an error, while total 0 and paid 0 passes.
     */
    public static boolean checkTotalLine(EcrType tipEcr, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> errors, double paidTotal, double bonTotal, Vector arePays, boolean generateWarning) {
        if (arePays.size() > 0) {
            if (!tipEcr.isPermitTotalIfPaidInFull()) {
                if (generateWarning) {
                    errors.add(singleErrorMap(ERROR_FUNCTION.WARNING, ERROR_TYPE.TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL));
                    return true;
                } else {
                    errors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL));
                    return false;
                }
            }
        } else if (!(paidTotal < bonTotal)) {
            if (paidTotal > bonTotal) {
                if (!tipEcr.isPermitTotalIfPaidInFull()) {
                    errors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                    return false;
                }
            } else if (bonTotal > 0d && !tipEcr.isPermitTotalIfPaidInFull()) {
                errors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                return false;
            }
        }
        return true;
    }

    /**
     * Wraps one severity and one type in a single-entry map. Every error entry in this class has
     * this shape.
     */
    private static Hashtable<ERROR_FUNCTION, ERROR_TYPE> singleErrorMap(ERROR_FUNCTION function, ERROR_TYPE errorType) {
        Hashtable<ERROR_FUNCTION, ERROR_TYPE> result;
        (result = new Hashtable<ERROR_FUNCTION, ERROR_TYPE>()).put(function, errorType);
        return result;
    }

    /**
     * Returns an insertion-ordered map from the 1-based line number to that line's error list,
     * with an entry for every line. Receipt-level errors are appended to the caller's bonErrors.
     * bonLine is the logical number every line must carry after its first comma. amountDecimal and
     * quantityDecimal set the rounding, and paymentMap optionally remaps payment codes.
     * discountBehaviour selects between two formulas for percentage discounts.
     */
    public Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> checkForErrors(String bon, EcrType model, Map<Double, String> taxe, boolean generateWarning,
            int amountDecimal, int quantityDecimal, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> bonErrors,
            int priceDecimal, int paidAmountDecimal, int tvaDecimal, int bonLine, Map<Integer, Integer> paymentMap, boolean discountBehaviour) {
        // Keeps line order for createFprintLikeOutput, which looks lines up by number.
        Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> errors = Collections.synchronizedMap(new LinkedHashMap<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>>());

        Vector lines = Utils.getLines(bon);
        // sumaPartiala and lastPartialSum both hold the value of the latest sale line. A
        // percentage adjustment applies to lastPartialSum unless a code-4 line was seen.
        double sumaPartiala = 0;
        double total = 0;
        boolean paymentCode4Found = false;
        // Becomes true after a code-8 payment line or a D line. From then on, every later line
        // that passes correctString gets SINTAXA_INCORECTA.
        boolean okCopy = false;
        // Used only as a count. An element is added each time a closing line is accepted, so a
        // non-zero size means the receipt counts as fully paid.
        Vector arePays = new Vector();
        double paidTotal = 0;
        // payments made with types that cannot give change
        double paidWithoutChange = 0;
        double lastPartialSum = 0;
        int lineNumber = 0;
        for (String line : (Vector<String>) lines) {
            lineNumber++;
            Vector lineErrors = new Vector();
            // The entry is stored before any check, so lines that are skipped below still get an
            // empty error list.
            errors.put(lineNumber, lineErrors);
            // Lines rejected by Validators.correctString get no error and no further checks.
            if (Validators.correctString(line)) {
                String currentRootBon = line;
                if (okCopy == true) {
                    boolean lineOk = lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                    continue;
                }

                Vector items;
                // Splits the line on ';' with (char) 0 as the extra argument. Later steps treat a
                // field equal to that single character as absent.
                if ((items = UtilsNoarch.splitStringKeepStructure(currentRootBon, ';', (char) 0)).size() > 0) {
                    String firstChunk = (String) items.get(0);
                    boolean numberOK = false;
                    // The first field is split on ',', so "S,1,x" gives "S", "1", "x". Index 1 is
                    // the logical number, and it must equal bonLine. A first field with no comma
                    // fails this check.
                    Vector subChunks = UtilsNoarch.splitString(firstChunk, ',');

                    if (subChunks.size() > 1) {
                        String numberS;
                        boolean correctInteger = Validators.correctInteger(numberS = (String) subChunks.get(1));

                        if (correctInteger) {
                            int number = Integer.parseInt(numberS);
                            Integer expected = Integer.valueOf(bonLine);
                            // expected is unboxed, so this is a numeric comparison. For example,
                            // bonLine 1 accepts "S,1,..." and rejects "S,2,..." with
                            // NR_LOGIC_INCORECT.
                            numberOK = expected == number;
                        }
                    }

                    if (numberOK == false) {
                        lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.NR_LOGIC_INCORECT));
                        continue;
                    }
                }

                // Sale fields by index: 1 name, 2 price, 3 quantity, 4 department, 5 a further
                // integer, 6 VAT code, and 9 an optional tax value.
                if (matchesPattern(sellLinePattern, currentRootBon) || matchesPattern(sellNegativePricePattern, currentRootBon) || matchesPattern(sellNegativeAmountPattern, currentRootBon)) {
                    if (items.size() < 6) {
                        boolean added = lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                        continue;
                    }
                    String marfa = (String) items.get(1);
                    String pret = (String) items.get(2);
                    if (priceDecimal > 0) {
                        pret = UtilsNoarch.getDoubleWithDecimalPoint(pret, priceDecimal);
                    }
                    String cantitate = (String) items.get(3);
                    String departament = (String) items.get(4);
                    String arg = (String) items.get(5);
                    String tva = (String) items.get(6);
                    boolean ok = Validators.correctString(marfa) && Validators.correctDouble(pret) && Validators.correctDouble(cantitate)
                            && Validators.correctInteger(departament) && Validators.correctInteger(arg) && Validators.correctInteger(tva);

                    if (ok) {
                        // The tax field is checked only when there are more than nine fields, a
                        // tax map is given, and the field is not the placeholder. For example,
                        // with the map {19.0 → "1"}, tax "19" and VAT "1" pass, but VAT "2" gives
                        // TVA_INCORECT. The comparison ignores case.
                        if (items.size() > 9) {
                            if (taxe != null) {
                                String taxeLocale = (String) items.get(9);
                                if (!taxeLocale.equals((new StringBuilder()).append((char) 0).toString())) {
                                    if (!Validators.correctDouble(taxeLocale)) {
                                        lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                                        continue;
                                    }
                                    double valoareTaxa = Double.parseDouble(taxeLocale);
                                    String taxaEcr = taxe.get(valoareTaxa);

                                    if (taxaEcr == null || !taxaEcr.equalsIgnoreCase(tva)) {
                                        lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TVA_INCORECT));
                                        continue;
                                    }
                                }
                            }
                        }

                        // A department equal to the model's maximum is allowed; only a larger one
                        // is rejected.
                        if ((Integer.parseInt(departament)) > model.getMaxDepartments()) {
                            lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.DEPARTAMENT_INCORECT));
                            continue;
                        }
                        double dPret = FloatUtils.roundDoubleUp(Double.parseDouble(pret), amountDecimal);

                        // A negative price needs model support. A negative quantity has no such
                        // check here.
                        if ((dPret < 0d) && (!model.isAllowNegativePrice())) {
                            lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.FUNCTIE_RETUR_NESUPORTATA));
                            continue;
                        }

                        double dCantitate = FloatUtils.roundDoubleUp(Double.parseDouble(cantitate), quantityDecimal);
                        // Example: price 2.50 times quantity 3 gives a line value of 7.50. The
                        // running total is rounded to twice as many places as amountDecimal, so 4
                        // places when amountDecimal is 2.
                        lastPartialSum = FloatUtils.roundDoubleUp(dPret * dCantitate, amountDecimal);
                        sumaPartiala = lastPartialSum;
                        total = FloatUtils.roundDoubleUp(total + sumaPartiala, amountDecimal * 2);
                    } else {
                        lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                    }
                } else if (matchesPattern(paymentCode4Pattern, currentRootBon)) {
                    paymentCode4Found = true;
                } else if (matchesPattern(paymentCode8Pattern, currentRootBon)) {
                    okCopy = true;
                } else if (matchesPattern(departmentLinePattern, currentRootBon)) {
                    okCopy = true;
                } else if (matchesPattern(paymentWithAmountPattern, currentRootBon)) {
                    // When checkTotalLine returns false, the line already carries its error and
                    // its amount is not counted. After a warning, processing continues.
                    if (checkTotalLine(model, lineErrors, paidTotal, total, arePays, generateWarning)) {
                        String plata;
                        items = UtilsNoarch.splitStringKeepStructure(currentRootBon, ';', (char) 0);
                        boolean ok = Validators.correctInteger(plata = (String) items.get(1));
                        if (ok == false) {
                            boolean added = lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                            continue;
                        }
                        String valpayS;
                        if ((valpayS = (String) items.get(2)).equals((new StringBuilder()).append((char) 0).toString())) {
                            boolean added = lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                            continue;
                        }
                        if (paidAmountDecimal > 0) {
                            valpayS = UtilsNoarch.getDoubleWithDecimalPoint(valpayS, paidAmountDecimal);
                        }
                        double valPay = FloatUtils.roundDoubleUp(Double.parseDouble(valpayS), amountDecimal);
                        // Only the first character of the type field is used. The pattern has
                        // already limited that field to one digit, 0-6.
                        Character payC = plata.charAt(0);
                        ok = Validators.correctInteger((new StringBuilder()).append(payC).toString());
                        if (ok == false) {
                            boolean added = lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TIP_PLATA_INCORECT));
                            continue;
                        }
                        Integer intPay = Integer.parseInt(new StringBuilder().append(payC).toString());
                        // Remaps the receipt's payment code to the register's code; codes without
                        // a mapping stay unchanged. For example, with the map {1→3}, a line with
                        // type 1 is looked up as '3'.
                        if (paymentMap != null) {
                            Integer newIntPay;
                            if ((newIntPay = paymentMap.get(intPay)) != null) {
                                intPay = newIntPay;
                            }
                        }
                        payC = (new StringBuilder()).append(intPay).toString().charAt(0);
                        Map payments;
                        EcrPaymentType pay;
                        // The model's payment table is keyed by Character. A code missing from it
                        // gives TIP_PLATA_INCORECT.
                        if ((pay = (EcrPaymentType) (payments = model.getPayments()).get(payC)) == null) {
                            boolean added = lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TIP_PLATA_INCORECT));
                            continue;
                        }
                        // Example: total 10, first 4 paid by a type with no change, then 10 in
                        // cash. After the first payment, paid is 4, which is less than 10. After
                        // the second, paid is 14, which is at least 10, so the receipt closes.
                        // paidWithoutChange stays 4, which is not more than 10, so no error.
                        paidTotal = FloatUtils.roundDoubleUp(paidTotal + valPay, amountDecimal);

                        if (pay.isPermiteRest() == false) {
                            paidWithoutChange = FloatUtils.roundDoubleUp(paidWithoutChange + valPay, amountDecimal);
                        }
                        if (paidTotal >= total) {
                            arePays.add(new Object());
                        }
                    }
                } else if (matchesPattern(paymentLinePattern, currentRootBon)) {
                    // A payment without an amount closes the receipt directly and leaves paidTotal
                    // unchanged.
                    if (checkTotalLine(model, lineErrors, paidTotal, total, arePays, generateWarning)) {
                        String plata;
                        items = UtilsNoarch.splitStringKeepStructure(currentRootBon, ';', (char) 0);
                        if (Validators.correctInteger(plata = (String) items.get(1)) == false) {
                            boolean added = lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                            continue;
                        }
                        arePays.add(new Object());
                    }
                } else if (matchesPattern(totalLinePattern, currentRootBon)) {
                    if (checkTotalLine(model, lineErrors, paidTotal, total, arePays, generateWarning)) {
                        arePays.add(new Object());
                    }
                } else if (matchesPattern(adjustmentLinePattern, currentRootBon)) {
                    String tipAdjustment;
                    items = UtilsNoarch.splitStringKeepStructure(currentRootBon, ';', (char) 0);
                    if (Validators.correctInteger(tipAdjustment = (String) items.get(1)) == false) {
                        boolean added = lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                        continue;
                    }
                    String amountS;
                    if (Validators.correctDouble(amountS = (String) items.get(2)) == false) {
                        boolean added = lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                        continue;
                    }
                    double amount = FloatUtils.roundDoubleUp(Double.parseDouble(amountS), amountDecimal);
                    Integer intAdj = Integer.parseInt(tipAdjustment);
                    double lastTotal = lastPartialSum;
                    if (paymentCode4Found == true) {
                        lastTotal = total;
                    }
                    double finaltotal = lastTotal;

                    switch (intAdj) {
                        case 0://adaos procentual
                            finaltotal = FloatUtils.roundDoubleUp(lastTotal * (100d + amount) / 100d, amountDecimal);
                            break;
                        case 1://discount procentual
                            // Example: base 7.50 with 10 percent off. The first formula rounds
                            // -0.75 and adds it; the second takes 7.50*90/100. Both give 6.75, and
                            // they can differ only by the rounding of the separate discount
                            // amount.
                            if (discountBehaviour)
                            {
                                double discountAmount = FloatUtils.roundDoubleUp(lastTotal * (-amount) / 100d, amountDecimal);
                                finaltotal = FloatUtils.roundDoubleUp(lastTotal + discountAmount, amountDecimal);
                            } else {
                                finaltotal = FloatUtils.roundDoubleUp(lastTotal * (100d - amount) / 100d, amountDecimal);
                            }
                            break;
                    }

                    // Both branches add finaltotal minus lastTotal to the running total, which is
                    // then rounded to amountDecimal places.
                    if (finaltotal > lastTotal) {
                        total = total + (finaltotal - lastTotal);
                    } else {
                        total = total - (lastTotal - finaltotal);
                    }
                    total = FloatUtils.roundDoubleUp(total, amountDecimal);
                } else if (matchesPattern(productLinePattern, currentRootBon)) {
                    System.out.println("P");
                } else if (matchesPattern(zReportPattern, currentRootBon)) {
                    System.out.println("Z");
                } else if (matchesPattern(xReportPattern, currentRootBon)) {
                    System.out.println("X");
                } else if (matchesPattern(cashDrawerPattern, currentRootBon)) {
                    System.out.println("A");
                } else if (matchesPattern(inputLinePattern, currentRootBon)) {
                    System.out.println("INPUT");
                } else if (matchesPattern(blockLinePattern, currentRootBon)) {
                    System.out.println("BLOCARE");
                } else if (matchesPattern(unblockLinePattern, currentRootBon)) {
                    System.out.println("DEBLOCARE");
                } else {
                    lineErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                }
            }
        }
        // No closing line and an underpaid total makes the receipt incomplete. For example, a sale
        // of 10 with no T line leaves paid at 0, which is less than 10.
        if ((arePays.size() <= 0) && (paidTotal < total)) {
            boolean addedX = bonErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TOTALUL_NU_ACOPERA_PRODUSELE));
        }
        // Payments by types that give no change may not exceed the total. For example, total 10
        // paid with 12 of such a type is an error.
        if (((paidWithoutChange > total))) {
            boolean addedX = bonErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.PLATA_MAI_MARE_DECAT_TOTALUL_SI_NU_POT_DA_REST));
        }
        return errors;
    }

    /**
     * Runs checkFile with zero decimals, no payment map and the default discount formula.
     */
    @Deprecated
    private static void checkFileWithDefaults(String aFile, String login, EcrType model) {
        Map paymentMap = null;
        boolean discountBehaviour = false;
        checkFile(aFile, login, model, 0, 0, 0, paymentMap, discountBehaviour);
    }

    /**
     * Reads the file and validates it with 2 amount decimals, 3 quantity decimals, no tax map,
     * errors rather than warnings, and expected logical number 1. It then prints the report. On a
     * read failure it only logs the exception and prints nothing.
     */
    private static void checkFile(String aFile, String login, EcrType model, int priceDecimals, int decimalsQuantity, int tvaDecimals, Map paymentMap, boolean discountBehaviour) {
        BonValidator bv = new BonValidator();
        try {
            String bon;
            bon = FileUtils.readFileToString(aFile);
            Vector errTypes = new Vector();
            Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> errors = bv.checkForErrors(bon, model, null, false, 2, 3, errTypes, 0, 0, 0, 1, paymentMap, discountBehaviour);
            System.out.println("Nume test : " + aFile + " tip casa : " + model);
            String out = createFprintLikeOutput(errors, bon, login, errTypes);
            System.out.println(out);
        } catch (IOException ex) {
            Logger.logException(BonValidator.class.getSimpleName(), ex);
        }
    }

    /**
     * Runs a set of sample receipt files from teste_ecr against two register models, all with the
     * same login, and prints each report.
     */
    public static final void main(String[] args) {
        checkFileWithDefaults("teste_ecr/test_total_standard.inp", "000000", EcrType.Datecs_DP25);
        checkFileWithDefaults("teste_ecr/test_total_standard.inp", "000000", EcrType.Datecs_MP55);

        checkFileWithDefaults("teste_ecr/test_bon_exemplu.inp", "000000", EcrType.Datecs_DP25);

        checkFileWithDefaults("teste_ecr/test_bon_exemplu_total_cu_suma_ok.inp", "000000", EcrType.Datecs_DP25);

        checkFileWithDefaults("teste_ecr/test_bon_exemplu_total_cu_suma_preamare_si_cash.inp", "000000", EcrType.Datecs_DP25);
        checkFileWithDefaults("teste_ecr/test_bon_exemplu_total_cu_suma_preamare_si_card.inp", "000000", EcrType.Datecs_DP25);

        checkFileWithDefaults("teste_ecr/test_zecimala3.inp", "000000", EcrType.Datecs_DP25);

        checkFileWithDefaults("teste_ecr/test_total_depasit.inp", "000000", EcrType.Datecs_DP25);

        checkFileWithDefaults("teste_ecr/test_total_atins_si_forcetotal.inp", "000000", EcrType.Datecs_DP25);

        checkFileWithDefaults("teste_ecr/test_total_insuficient.inp", "000000", EcrType.Datecs_DP25);

        checkFileWithDefaults("teste_ecr/test_card_depasit.inp", "000000", EcrType.Datecs_DP25);

        checkFileWithDefaults("teste_ecr/test_card_depasit.inp", "000000", EcrType.Datecs_MP55);

        checkFileWithDefaults("teste_ecr/test_card_ok.inp", "000000", EcrType.Datecs_DP25);

    }

    /**
     * Builds one report line per receipt line: type letter, logical number, login, a counter, then
     * Ok or Er, then the text after the first ';', then the names of that line's error types. Any
     * ERROR-level receipt error marks every line Er. When there are receipt-level codes, a summary
     * line "T,1,login,N," follows, with Ok or Er and those codes.
     */
    public static String createFprintLikeOutput(Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> lineErrors, String bon, String login, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> bonErrors) {
        boolean rootBonDoesHaveErrors = false;
        String errorCodes = "";
        ERROR_FUNCTION errFunc;
        for (Iterator<Map<ERROR_FUNCTION, ERROR_TYPE>> it = bonErrors.iterator(); it.hasNext();) {
            Map<ERROR_FUNCTION, ERROR_TYPE> errorMap;
            for (Iterator<ERROR_FUNCTION> it2 = (errorMap = it.next()).keySet().iterator(); it2.hasNext();) {
                // ERROR falls through into default, so the flag is set and then the switch ends.
                switch (errFunc = it2.next()) {
                    case ERROR:
                        rootBonDoesHaveErrors = true;
                    default:
                        break;
                }
                ERROR_TYPE et = errorMap.get(errFunc);
                errorCodes = errorCodes + et.toString() + ",";
            }
        }
        int nrCrtForBon = 1;
        String rez = "";
        int linieNr = 1;
        Vector lines;
        for (Iterator it = (lines = Utils.getLines(bon)).iterator(); it.hasNext();) {
            String rawLine = (String) it.next();
            String line = rawLine;
            String tipOp = line.substring(0, 1);
            // For "S,1,x;..." the comma after position 2 is at index 3, so this yields ",1". With
            // login "000000" and counter 1, backup becomes "S,1,000000,1,".
            String nrOperatie = line.substring(1, line.indexOf(",", 2));
            String backup = tipOp + nrOperatie + "," + login + "," + nrCrtForBon++ + ",";
            // Uses the same line splitting as checkForErrors, so every line number has a stored
            // list.
            Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> errorsVec = lineErrors.get(Integer.valueOf(linieNr));
            boolean haveErrors = false;
            for (Iterator<Map<ERROR_FUNCTION, ERROR_TYPE>> it2 = errorsVec.iterator(); it2.hasNext();) {
                Map<ERROR_FUNCTION, ERROR_TYPE> errorMap;
                for (Iterator<ERROR_FUNCTION> it3 = (errorMap = it2.next()).keySet().iterator(); it3.hasNext();) {
                    errFunc = it3.next();
                    switch (errFunc) {
                        case ERROR:
                            haveErrors = true;
                            break;
                    }
                }
            }
            boolean hasErrors = (rootBonDoesHaveErrors == true) || (haveErrors == true);
            String errCode;
            if (hasErrors == false) {
                errCode = backup + "Ok;";
            } else {
                errCode = backup + "Er;";
            }
            String toAppend;
            // When the line has no ';', indexOf returns -1 and the whole line is appended.
            int indexOfComma = line.indexOf(";");
            if (line.length() > indexOfComma) {
                toAppend = line.substring(indexOfComma + 1, line.length());
                errCode += toAppend;
            }

            for (Iterator<Map<ERROR_FUNCTION, ERROR_TYPE>> it4 = errorsVec.iterator(); it4.hasNext();) {
                Map<ERROR_FUNCTION, ERROR_TYPE> errorMap;
                for (Iterator<ERROR_TYPE> it5 = (errorMap = it4.next()).values().iterator(); it5.hasNext();) {
                    ERROR_TYPE et;
                    errCode = errCode + (et = it5.next()).toString() + ",";
                }
            }
            linieNr++;
            // The counter runs 1 to 9 and then wraps: after the ninth line it reaches 10 and is
            // reset, so the tenth line shows 0.
            if (nrCrtForBon > 9) {
                nrCrtForBon = 0;
            }
            rez = rez + errCode + "\r\n";
        }
        // The summary is added only when Validators.correctString accepts the collected
        // receipt-level codes. linieNr is one past the last line here, for example 4 after three
        // lines.
        if (Validators.correctString(errorCodes) == true) {
            String errCodeForBon = rez;
            errCodeForBon = errCodeForBon + "T,1," + login + "," + linieNr + ",";
            // The summary says Ok when the receipt-level entries are only warnings.
            if (rootBonDoesHaveErrors == true) {
                errCodeForBon += "Er;";
            } else {
                errCodeForBon += "Ok;";
            }
            errCodeForBon = errCodeForBon + errorCodes + "\r\n";
            rez = errCodeForBon;
        }
        return rez;
    }
}
