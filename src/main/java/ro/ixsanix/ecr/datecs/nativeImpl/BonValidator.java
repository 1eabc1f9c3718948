/*
 * Validates the text lines of a fiscal receipt, where each line starts with a command letter such
 * as S for a sale, T for a total or payment, C for a correction or D for a discount. correctBon
 * only matches each line against the regular expressions in patterns and shows an HTML dialog
 * listing the lines that fail. checkForErrors walks the lines in order, normalizes each with
 * cleanLine and keeps running state: the receipt total built from sale and correction lines, the
 * amounts paid, and whether a total line has already closed the payment. Total lines are judged by
 * checkTotalLine against that state, and each problem is recorded as a one-entry severity-to-type
 * map, either per line in the returned map or for the whole receipt in the caller's generalErrors
 * vector. createFprintLikeOutput turns both into a text report with one Ok or Er line per input
 * line, and main runs that chain on sample files.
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

/**
 * Validarea liniilor unui bon fiscal
 *
 */
public class BonValidator {

    /**
     * Severity of a recorded problem; createFprintLikeOutput marks a line "Er" only for ERROR
     * entries, while WARNING entries are still listed by name but leave the line "Ok".
     */
    public enum ERROR_FUNCTION {

        WARNING, ERROR
    }

    /**
     * Kinds of problem that checkForErrors and checkTotalLine record; each constant carries a
     * fixed flag, set only for TOTALUL_NU_ACOPERA_PRODUSELE and
     * TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL, that callers read through isCanBeRepaired.
     */
    public enum ERROR_TYPE {

        TOTALUL_NU_ACOPERA_PRODUSELE(true),
        TVA_INCORECT(false),
        DEPARTAMENT_INCORECT(false),
        TIP_PLATA_INCORECT(false),
        SINTAXA_INCORECTA(false),
        NR_LOGIC_INCORECT(false),
        FUNCTIE_RETUR_NESUPORTATA(false),
        PLATA_MAI_MARE_DECAT_TOTALUL_SI_NU_POT_DA_REST(false),
        TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL(true);
        private boolean canBeRepaired;

        private ERROR_TYPE(boolean canBeRepaired) {
            this.canBeRepaired = canBeRepaired;
        }

        public final boolean isCanBeRepaired() {
            return canBeRepaired;
        }
    }
    /**
     * Sale line: "S,<digits>,<text>;" then a description, a non-negative price, a non-negative
     * quantity and three numeric fields that may be empty, as in
     * "S,1,______,_,__;Apa;2.50;3;1;1;2;". Splitting on ';' puts the price at index 2 and the
     * quantity at index 3.
     */
    private static final Pattern salePattern = Pattern.compile("S,[0-9]*,[^;]*;[^;]*;[0-9]{1,10}[.]?[0-9]*;[0-9]{1,10}[.]?[0-9]*;[0-9]*;[0-9]*;[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * Same as salePattern but with a minus sign on the third field, which is the price (index 2
     * after splitting on ';').
     */
    private static final Pattern negativeSalePattern = Pattern.compile("S,[0-9]*,[^;]*;[^;]*;-[0-9]{1,10}[.]?[0-9]*;[0-9]{1,10}[.]?[0-9]*;[0-9]*;[0-9]*;[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * Same as salePattern but with a minus sign on the fourth field, which is the quantity (index
     * 3 after splitting on ';').
     */
    private static final Pattern negativeSalePricePattern = Pattern.compile("S,[0-9]*,[^;]*;[^;]*;[0-9]{1,10}[.]?[0-9]*;-[0-9]{1,10}[.]?[0-9]*;[0-9]*;[0-9]*;[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * Any T line with at least one ';'; every narrower T pattern below is a subset of this one, so
     * checkForErrors must test them before this one.
     */
    private static final Pattern totalPattern = Pattern.compile("T,[0-9]*,[^;]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * T line whose second field is a single payment-type digit from 0 to 6.
     */
    private static final Pattern totalPaymentTypePattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];.*", Pattern.CASE_INSENSITIVE);
    /**
     * T line of type 4; checkForErrors only uses it to switch correction lines to the whole
     * running total as their base.
     */
    private static final Pattern totalTypeFourPattern = Pattern.compile("T,[0-9]*,[^;]*;[4];.*", Pattern.CASE_INSENSITIVE);
    /**
     * T line of type 8; in checkForErrors it ends the receipt, since every later line is then
     * rejected.
     */
    private static final Pattern totalTypeEightPattern = Pattern.compile("T,[0-9]*,[^;]*;[8];.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern discountPattern = Pattern.compile("D,[0-9]*,[^;]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * T line with a payment type from 0 to 6 followed by a plain amount, such as
     * "T,1,x;1;1174.47;".
     */
    private static final Pattern totalPaymentAmountPattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];[0-9]{1,10}[.]?[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    // sume cu separator de mii (punct sau virgula), normalizate de cleanLine
    private static final Pattern totalAmountDotPattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];[0-9]{1,10}([.]{1}[0-9]{3})*[.][0-9]{2};.*", Pattern.CASE_INSENSITIVE);
    /**
     * Same as totalAmountDotPattern but with comma thousands groups, like "1,174.47".
     */
    private static final Pattern totalAmountCommaPattern = Pattern.compile("T,[0-9]*,[^;]*;[0-6];[0-9]{1,10}([,]{1}[0-9]{3})*[.][0-9]{2};.*", Pattern.CASE_INSENSITIVE);
    /**
     * Print line "P,<digits>,<text>;<field>;" followed by anything.
     */
    private static final Pattern printLinePattern = Pattern.compile("P,[0-9]*,[^;]*;[^;]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * Z, X and A lines accept any text after the letter, matched case-insensitively.
     */
    private static final Pattern zReportPattern = Pattern.compile("Z.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern xReportPattern = Pattern.compile("X.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern adjustmentPattern = Pattern.compile("A.*", Pattern.CASE_INSENSITIVE);
    /**
     * Input line whose second field is 0 or 1.
     */
    private static final Pattern inputPattern = Pattern.compile("I,[0-9]*,[^;]*;[0-1];.*", Pattern.CASE_INSENSITIVE);
    /**
     * Correction line: the second field is 0 (markup) or 1 (discount) and the third is a
     * non-negative percentage.
     */
    private static final Pattern correctionPattern = Pattern.compile("C,[0-9]*,[^;]*;[0-1];[0-9]{1,10}[.]?[0-9]*;.*", Pattern.CASE_INSENSITIVE);
    /**
     * H and F lines accept any text after the letter.
     */
    private static final Pattern blockPattern = Pattern.compile("H.*", Pattern.CASE_INSENSITIVE);
    private static final Pattern unblockPattern = Pattern.compile("F.*", Pattern.CASE_INSENSITIVE);
    /**
     * Whitelist used by correctBon: a line passes if it matches any entry in full. Because
     * totalPattern already accepts every T line with a ';', the narrower T entries do not change
     * the outcome there, and the order of entries only affects how soon a match is found.
     */
    public static final Pattern[] patterns = {
        salePattern,
        totalPattern,
        totalPaymentTypePattern,
        totalPaymentAmountPattern,
        correctionPattern,
        printLinePattern,
        zReportPattern,
        xReportPattern,
        adjustmentPattern,
        inputPattern,
        blockPattern,
        unblockPattern,
        totalTypeEightPattern,
        discountPattern,
        negativeSalePattern,
        negativeSalePricePattern
    };

    /**
     * Returns true when every line matches some entry of patterns; an empty collection also
     * returns true. Lines are checked as given, without cleanLine. On any mismatch it shows a
     * modal error dialog listing all lines, failing ones in red, and returns false.
     */
    public static boolean correctBon(Collection<String> bon)
    {
        StringBuilder builder = new StringBuilder();
        boolean hasError = false;

        for (String line : bon) {
            String s = line;
            boolean goodPattern = false;

            goodPattern = matchesAnyPattern(s);
            if (goodPattern == false) {
                hasError = true;
                builder.append("<br><font color=red>").append(s).append("</font>");
            } else {
                builder.append("<br>").append(s);
            }
        }

        if (hasError) {
            // The header is inserted at the front only after the loop, because whether the receipt
            // has errors is known only once every line is checked.
            builder.insert(0, "<html>Formatul bonului este incorrect:");
            builder.append("<br><br><font size=4>Bonul este ignorat.</font></html>");
            DialogUtils.errorDialog(GuiUtils.currentFrame, builder.toString(), LangRoAll.eroare);

            return false;
        }

        return true;
    }

    /**
     * Uses matches(), so the whole line must fit a pattern, not just a prefix; the trailing ".*"
     * in each pattern is what allows extra fields.
     */
    private static boolean matchesAnyPattern(String str) {
        int k = patterns.length;
        for (int i = 0; i < k; i++) {
            Pattern pattern = patterns[i];
            Matcher matcher = pattern.matcher(str);
            if (matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesPattern(Pattern pattern, String str) {
        Matcher matcher = pattern.matcher(str);
        boolean matched = matcher.matches();
        if (matched) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides whether a total line may be processed, given what has been paid so far, and appends
     * any problem to currentErrors. A non-empty paymentsList means an earlier total line already
     * covered the total: unless the cash register permits a total after full payment,
     * chiarTotalIntegral turns that into a warning that passes, otherwise it is an error that
     * rejects the line. With no closing total yet, a payment below the total always passes. A
     * payment above or equal to a positive total fails unless the register permits it, so with a
     * total and payment of 0 the line passes.
     */
    public static boolean checkTotalLine(EcrType ecrType, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> currentErrors, double totalPaid, double mTotalAmount, Vector paymentsList, boolean chiarTotalIntegral) {
        if (paymentsList.size() > 0) {
            if (!ecrType.isPermitTotalIfPaidInFull()) {
                if (chiarTotalIntegral) {
                    currentErrors.add(singleErrorMap(ERROR_FUNCTION.WARNING, ERROR_TYPE.TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL));
                    return true;
                } else {
                    currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TOTAL_DEJA_ATINS_DAR_LINIE_TOTAL_INTEGRAL));
                    return false;
                }
            }
        } else if (totalPaid < mTotalAmount) {
            // plata nu acopera inca totalul: linia de total este permisa
        } else if (totalPaid > mTotalAmount) {
            if (!ecrType.isPermitTotalIfPaidInFull()) {
                currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                return false;
            }
        } else {
            if (mTotalAmount > 0) {
                if (!ecrType.isPermitTotalIfPaidInFull()) {
                    currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each problem gets its own one-entry map, so one line can hold several problems of the same
     * severity without one key overwriting another.
     */
    private static Hashtable<ERROR_FUNCTION, ERROR_TYPE> singleErrorMap(ERROR_FUNCTION key, ERROR_TYPE value) {
        Hashtable<ERROR_FUNCTION, ERROR_TYPE> errorHashtable;
        errorHashtable = new Hashtable<ERROR_FUNCTION, ERROR_TYPE>();
        errorHashtable.put(key, value);
        return errorHashtable;
    }

    /**
     * Every ";0:" in the line becomes ";" before the amount check. When an amount pattern matches,
     * the result keeps only the first three ';' fields: main's "T,1,______,_,__;1;1,174.47;;;;"
     * becomes "T,1,______,_,__;1;1174.47;".
     */
    public static String cleanLine(String line) {
        String retLine = line.replace(";0:", ";");
        // Only an amount with a decimal point before its last two digits is normalized:
        // "1,174.47" becomes "1174.47", while "100" is left as it is. Dot-grouped
        // amounts are tried before comma-grouped ones.
        if (matchesPattern(totalAmountDotPattern, retLine)) {
            retLine = normalizeTotalLine(retLine);
        } else if (matchesPattern(totalAmountCommaPattern, retLine)) {
            retLine = normalizeTotalLine(retLine);
        }
        return retLine;
    }

    /**
     * Precondition: the line matched totalAmountDotPattern or totalAmountCommaPattern, so after
     * the separators are removed the amount has at least three digits and the split below stays in
     * range. Trace for "1,174.47": dots removed gives "1,17447", commas removed gives "117447",
     * and the last two digits become decimals, giving "1174.47".
     */
    private static String normalizeTotalLine(String line) {
        Vector vector = UtilsNoarch.splitStringKeepStructure(line, ';', '_');
        String originalSum = (String) vector.get(2);

        originalSum = originalSum.replace(".", "");
        originalSum = originalSum.replace(",", "");
        String intPart = originalSum.substring(0, originalSum.length() - 2);
        String decimalsPart = originalSum.substring(originalSum.length() - 2);
        String normalizedSum = intPart + "." + decimalsPart;
        // Only fields 0 to 2 are rebuilt, so any fields after the amount are dropped from the
        // cleaned line.
        String retLine = (String) vector.get(0) + ";" + (String) vector.get(1) + ";" + normalizedSum + ";";
        return retLine;
    }

    /**
     * Checks a whole receipt line by line and returns a map from 1-based line number to that
     * line's problems; every line gets an entry, even when its list stays empty. Every line must
     * carry expectedNr as the second comma-separated value of its first field. taxs maps a tax
     * rate to the expected tax code and may be null to skip that check. roundDigitsCount and
     * quantityRoundDigitsCount set the rounding of amounts and quantities. paymentTypesNameMap may
     * remap payment-type digits, and reverseDiscountNegativ selects the discount formula. Problems
     * of the receipt as a whole are appended to generalErrors.
     */
    public Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> checkForErrors(
            String bon,
            EcrType ecrType,
            Map<Double, String> taxs,
            boolean chiarTotalIntegral,
            int roundDigitsCount,
            int quantityRoundDigitsCount,
            Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> generalErrors,
            int priceDecimalsCount,
            int paymentDecimalsCount,
            int mustBePrinted,
            int expectedNr,
            Map<Integer, Integer> paymentTypesNameMap,
            boolean reverseDiscountNegativ)
    {
        //lista de erori ce o voi returna
        Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> errorsHashtable = Collections.synchronizedMap(
                new LinkedHashMap<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>>());

        //defalcare linii bon in vector
        Vector bonLines = Utils.getLines(bon);

        //contoare si flaguri
        boolean discountExists = false;
        // Once set, correction lines apply to the whole running total instead of only the last
        // sale line.
        boolean hasEncounteredTotalTypeFour = false; // setat de o linie de total de tip 4
        // Payments-Vector
        Vector paymentsList = new Vector();

        //floaturi
        double totalPaid = 0;
        // Sum of payments whose type does not allow change; at the end it must not exceed the
        // total.
        double totalPaidReturnable = 0;
        double mTotalAmount = 0;
        // Value of the most recent sale line, used as the base for a correction line until a
        // type-4 total appears.
        double mSaleLineSum = 0;

        // Line numbers start at 1 and must advance on every path through the loop, which is why
        // each continue increments first; a missed increment would attach later errors to the
        // wrong line.
        int mBonLineNumber = 1;
        for (Iterator it = bonLines.iterator(); it.hasNext();) {
            String currentLine = (String) it.next();//currentLine

            Vector currentErrors = new Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>();
            //maparea liniilor cu erorile aferente fiecarei linii
            errorsHashtable.put(mBonLineNumber, currentErrors);

            //verificare Correct
            if (Validators.correctString(currentLine)) {

                // From here on the cleaned line replaces the original; the warning is logged only
                // when the two differ other than in letter case.
                String fixedLine = cleanLine(currentLine);
                if (!fixedLine.equalsIgnoreCase(currentLine)) {
                    Logger.logWarning(this, "CLEAN LINE : am corectat linia \"" + currentLine + "\" la \"" + fixedLine + "\"");
                    currentLine = fixedLine;
                }
                //daca am intalnit discount/total8 -> eroare
                if (discountExists) {
                    currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                    mBonLineNumber++;
                    continue;
                }

                //split line
                Vector bonElements = UtilsNoarch.splitStringKeepStructure(currentLine, ';', '\0');
                if (bonElements.size() > 0) {
                    //Verifica numar ordine
                    //Daca avem cel putin doua elemente pe linia actuala obtinem numarul
                    //si verificam daca este cel asteptat din secventa
                    String BonMarker = (String) bonElements.get(0);
                    // The same expected number applies to every line; with expectedNr 1,
                    // "S,1,______" passes, while "S,2,______" or a bare "S" fails.
                    int expectedNumber = expectedNr;
                    Vector temp1 = UtilsNoarch.splitString(BonMarker, ',');
                    boolean nrLogic = true;

                    if (temp1.size() > 1) {
                        String nrStr = (String) temp1.get(1);
                        if (Validators.correctInteger(nrStr)) {
                            Integer nrInt = Integer.parseInt(nrStr);
                            if (nrInt.intValue() != expectedNumber) {
                                nrLogic = false;
                            }
                        } else {
                            nrLogic = false;
                        }
                    } else {
                        nrLogic = false;
                    }
                    if (!nrLogic) {
                        currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.NR_LOGIC_INCORECT));
                        mBonLineNumber++;
                        continue;
                    }
                }

                //sale line
                if (matchesPattern(salePattern, currentLine)
                        || matchesPattern(negativeSalePattern, currentLine)
                        || matchesPattern(negativeSalePricePattern, currentLine)) {
                    //0-Cod vanzare
                    //1-Denumire
                    //2-Pret
                    //3-Cantitate
                    //4-Departament
                    //6-cod TVA

                    Vector saleLineElements = UtilsNoarch.splitStringKeepStructure(currentLine, ';', '\0');
                    if (saleLineElements.size() < 6) {
                        currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                        mBonLineNumber++;
                        continue;
                    }
                    //salvez elemntele
                    String itemDescription = (String) saleLineElements.get(1);
                    String itemPrice = (String) saleLineElements.get(2);
                    // With a positive priceDecimalsCount, the price text is passed through
                    // UtilsNoarch.getDoubleWithDecimalPoint before it is validated and parsed.
                    if (priceDecimalsCount > 0) {
                        itemPrice = UtilsNoarch.getDoubleWithDecimalPoint(itemPrice, priceDecimalsCount);
                    }
                    String itemQuantity = (String) saleLineElements.get(3);
                    String itemDepartment = (String) saleLineElements.get(4);
                    String itemType = (String) saleLineElements.get(5);
                    String itemTaxCode = (String) saleLineElements.get(6);
                    String itemTaxCodeTheory = "";

                    // Any field failing its validator makes the whole line a syntax error and
                    // skips the later checks.
                    if (!(Validators.correctString(itemDescription)
                            && Validators.correctDouble(itemPrice)
                            && Validators.correctDouble(itemQuantity)
                            && Validators.correctInteger(itemDepartment)
                            && Validators.correctInteger(itemType)
                            && Validators.correctInteger(itemTaxCode))) {
                        currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                        mBonLineNumber++;
                        continue;
                    }
                    //salvez taxCodul teoretic
                    if (saleLineElements.size() > 9) {
                        if (taxs != null) {
                            itemTaxCodeTheory = (String) saleLineElements.get(9);
                            if (!itemTaxCodeTheory.equals("\0")) {
                                if (Validators.correctDouble(itemTaxCodeTheory)) {
                                    String expectedTaxCode = taxs.get(Double.parseDouble(itemTaxCodeTheory));
                                    if (expectedTaxCode == null || !expectedTaxCode.equalsIgnoreCase(itemTaxCode)) {
                                        currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TVA_INCORECT));
                                        mBonLineNumber++;
                                        continue;
                                    }
                                } else {
                                    currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                                    mBonLineNumber++;
                                    continue;
                                }
                            }
                        }
                    }

                    //verific daca departamentul de pe linia asta e valid
                    int saleLineDepartment = Integer.parseInt(itemDepartment);
                    if (saleLineDepartment > ecrType.getMaxDepartments()) {
                        currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.DEPARTAMENT_INCORECT));
                        mBonLineNumber++;
                        continue;
                    }
                    // rounding prices ...
                    double saleLinePrice = FloatUtils.roundDoubleUp(Double.parseDouble(itemPrice), roundDigitsCount);
                    //verific daca pretul este negativ si functia de return este suportata
                    if (saleLinePrice < 0 && !ecrType.isAllowNegativePrice()) {
                        currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.FUNCTIE_RETUR_NESUPORTATA));
                        mBonLineNumber++;
                        continue;
                    }

                    //calculez suma liniei
                    double saleLineQuantity = FloatUtils.roundDoubleUp(Double.parseDouble(itemQuantity), quantityRoundDigitsCount);
                    double lineSum = saleLinePrice * saleLineQuantity;
                    lineSum = FloatUtils.roundDoubleUp(lineSum, roundDigitsCount);
                    mSaleLineSum = lineSum;
                    mTotalAmount = FloatUtils.roundDoubleUp(mTotalAmount + lineSum, 2 * roundDigitsCount);
                }
                else if (matchesPattern(totalTypeFourPattern, currentLine)) {
                    hasEncounteredTotalTypeFour = true;
                    mBonLineNumber++;
                    continue;
                }
                else if (matchesPattern(totalTypeEightPattern, currentLine)) {
                    //dupa aceasta linie nu mai sunt permise alte linii
                    discountExists = true;
                    mBonLineNumber++;
                    continue;
                } //am intalnit discount
                else if (matchesPattern(discountPattern, currentLine)) {
                    discountExists = true;
                    mBonLineNumber++;
                    continue;
                }
                //total line
                else if (matchesPattern(totalPaymentAmountPattern, currentLine)) {
                    //check total line
                    boolean canPass = checkTotalLine(ecrType, currentErrors, totalPaid, mTotalAmount, paymentsList, chiarTotalIntegral);
                    if (!canPass) {
                        mBonLineNumber++;
                        continue;
                    } else {

                        //0-tip linie
                        //1-tip plata
                        //2-suma platita
                        Vector totalElements = UtilsNoarch.splitStringKeepStructure(currentLine, ';', '\0');
                        String paymentType = (String) totalElements.get(1);
                        if (!Validators.correctInteger(paymentType)) {
                            currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                            mBonLineNumber++;
                            continue;
                        }

                        String paymentAmount = (String) totalElements.get(2);
                        String EMPTY_CHARACTER = "\0";
                        // An amount equal to "\0" is a syntax error.
                        if (paymentAmount.equals(EMPTY_CHARACTER)) {
                            currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                            mBonLineNumber++;
                            continue;
                        }

                        if (paymentDecimalsCount > 0) {
                            paymentAmount = UtilsNoarch.getDoubleWithDecimalPoint(paymentAmount, paymentDecimalsCount);
                        }

                        double paymentAmountDouble = Double.parseDouble(paymentAmount);
                        paymentAmountDouble = FloatUtils.roundDoubleUp(paymentAmountDouble, roundDigitsCount);

                        // Only the first character of the payment type is used. After the optional
                        // remap, the lookup in ecrType.getPayments() uses the first character of
                        // the mapped number: type "1" with a mapping {1 -> 3} looks up '3', and a
                        // mapping to 12 would look up '1'.
                        Character paymentTypeChar = paymentType.charAt(0);
                        boolean firstElementNumeric = Validators.correctInteger(paymentTypeChar + "");
                        if (!firstElementNumeric) {
                            currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TIP_PLATA_INCORECT));
                            mBonLineNumber++;
                            continue;
                        }
                        Integer lineTypePaymentInteger = Integer.parseInt(paymentTypeChar + "");
                        if (paymentTypesNameMap != null) {
                            Integer pair = paymentTypesNameMap.get(lineTypePaymentInteger);
                            if (pair != null) {
                                lineTypePaymentInteger = pair;
                            }
                        }

                        paymentTypeChar = (lineTypePaymentInteger + "").charAt(0);

                        Map paymentsTypes = ecrType.getPayments();
                        EcrPaymentType ecrPaymentType = (EcrPaymentType) paymentsTypes.get(paymentTypeChar);
                        if (ecrPaymentType == null) // plata invalida
                        {
                            currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TIP_PLATA_INCORECT));
                            mBonLineNumber++;
                            continue;
                        }

                        // Every accepted payment counts toward totalPaid, whatever its type.
                        totalPaid = FloatUtils.roundDoubleUp(totalPaid + paymentAmountDouble, roundDigitsCount);
                        if (!ecrPaymentType.isPermiteRest()) // tipul de modalitate de plata nu suporta rest
                        {
                            totalPaidReturnable = FloatUtils.roundDoubleUp(totalPaidReturnable + paymentAmountDouble, roundDigitsCount);
                        }
                        // A payment closes the receipt once the cumulative payment reaches the
                        // total: with a total of 100, paying 60 leaves the list empty, and a
                        // further 50 brings totalPaid to 110 and adds one entry.
                        if (totalPaid >= mTotalAmount) {
                            //adaugam obiectul de plata in vector
                            paymentsList.add(new Object());
                        }
                    }
                }//total line
                else if (matchesPattern(totalPaymentTypePattern, currentLine)) {
                    //check total line
                    boolean canPass = checkTotalLine(ecrType, currentErrors, totalPaid, mTotalAmount, paymentsList, chiarTotalIntegral);
                    if (!canPass) {
                        mBonLineNumber++;
                        continue;
                    } else {

                        //0-tip linie
                        //1-tip plata
                        Vector totalElements = UtilsNoarch.splitStringKeepStructure(currentLine, ';', '\0');
                        String paymentType = (String) totalElements.get(1);
                        if (!Validators.correctInteger(paymentType)) {
                            currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                            mBonLineNumber++;
                            continue;
                        }

                        paymentsList.add(new Object());
                    }
                }//total line
                else if (matchesPattern(totalPattern, currentLine)) {
                    //check total line
                    boolean canPass = checkTotalLine(ecrType, currentErrors, totalPaid, mTotalAmount, paymentsList, chiarTotalIntegral);
                    if (!canPass) {
                        mBonLineNumber++;
                        continue;
                    } else {
                        paymentsList.add(new Object());
                    }
                }//correction line
                else if (matchesPattern(correctionPattern, currentLine)) {
                    //0-tip linie
                    //1-Discount/Adaos
                    //2-Procentul de reducere
                    Vector correctionLineElements = UtilsNoarch.splitStringKeepStructure(currentLine, ';', '\0');
                    String percentString = (String) correctionLineElements.get(1);
                    if (!Validators.correctInteger(percentString)) {
                        currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                        mBonLineNumber++;
                        continue;
                    }

                    String percentage = (String) correctionLineElements.get(2);
                    if (!Validators.correctDouble(percentage)) {
                        currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                        mBonLineNumber++;
                        continue;
                    }

                    double percentageDouble = FloatUtils.roundDoubleUp(Double.parseDouble(percentage), roundDigitsCount);

                    Integer percentType = Integer.parseInt(percentString);
                    double totalAmountToBeCorrected = mSaleLineSum;
                    if (hasEncounteredTotalTypeFour) {
                        totalAmountToBeCorrected = mTotalAmount;
                    }

                    // Type 1 is a discount and 0 a markup; any other type leaves the value, and so
                    // the total, unchanged. On a base of 200 at 10, a discount gives 180 and the
                    // total drops by 20, while a markup gives 220 and the total rises by 20.
                    double valueToReturn = totalAmountToBeCorrected;
                    switch (percentType.intValue()) {
                        case 1: // discount
                            // Both branches compute base times (100 minus percent) over 100, but
                            // this one rounds the discount amount on its own before subtracting,
                            // so the rounded result can differ from the single rounding of the
                            // other branch.
                            if (reverseDiscountNegativ) {
                                double percentageValue = FloatUtils.roundDoubleUp(totalAmountToBeCorrected * -percentageDouble / 100, roundDigitsCount);
                                valueToReturn = totalAmountToBeCorrected + percentageValue;
                                valueToReturn = FloatUtils.roundDoubleUp(valueToReturn, roundDigitsCount);
                            } else {
                                valueToReturn = FloatUtils.roundDoubleUp((totalAmountToBeCorrected * (100 - percentageDouble)) / 100, roundDigitsCount);
                            }
                            break;
                        case 0: // adaos
                            valueToReturn = FloatUtils.roundDoubleUp((totalAmountToBeCorrected * (percentageDouble + 100)) / 100, roundDigitsCount);
                            break;
                        default:
                            break;
                    }

                    // Both branches work out to mTotalAmount plus (valueToReturn minus the base),
                    // so only the change caused by the correction reaches the running total,
                    // rounded here to roundDigitsCount decimals.
                    double differenceAmount;
                    if (valueToReturn > totalAmountToBeCorrected) {
                        differenceAmount = mTotalAmount + (valueToReturn - totalAmountToBeCorrected);
                    } else {
                        differenceAmount = mTotalAmount - (totalAmountToBeCorrected - valueToReturn);
                    }

                    mTotalAmount = FloatUtils.roundDoubleUp(differenceAmount, roundDigitsCount);
                }//a print line
                else if (matchesPattern(printLinePattern, currentLine)) {
                    System.out.println("P");
                } else if (matchesPattern(zReportPattern, currentLine)) {
                    System.out.println("Z");
                } else if (matchesPattern(xReportPattern, currentLine)) {
                    System.out.println("X");
                } else if (matchesPattern(adjustmentPattern, currentLine)) {
                    System.out.println("A");
                } else if (matchesPattern(inputPattern, currentLine)) {
                    System.out.println("INPUT");
                } else if (matchesPattern(blockPattern, currentLine)) {
                    System.out.println("BLOCARE");
                } else if (matchesPattern(unblockPattern, currentLine)) {
                    System.out.println("DEBLOCARE");
                } else {
                    // A line that matches none of the known forms, including a T line of an
                    // unsupported kind, is a syntax error.
                    currentErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.SINTAXA_INCORECTA));
                }
            }
            mBonLineNumber++;
            //end of currentLine
        }

        // The coverage error is raised only when no total line closed the payment: a total of 100
        // with 60 paid and no closing line fails, while a bare T line adds to paymentsList and
        // suppresses this check.
        if (paymentsList.size() <= 0) {
            if (totalPaid < mTotalAmount) {
                generalErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.TOTALUL_NU_ACOPERA_PRODUSELE));
            }
        }

        // Example: with a total of 100, a payment of 120 by a type that gives no change is an
        // error, even after a total line closed the payment.
        if (totalPaidReturnable > mTotalAmount) {
            generalErrors.add(singleErrorMap(ERROR_FUNCTION.ERROR, ERROR_TYPE.PLATA_MAI_MARE_DECAT_TOTALUL_SI_NU_POT_DA_REST));
        }

        return errorsHashtable;
    }

    /**
     * Shows cleanLine on a comma-grouped and a plain amount, then validates sample files, read
     * relative to the working directory, on two cash register types and prints each report.
     */
    public static final void main(String[] args) {
        String line = cleanLine("T,1,______,_,__;1;1,174.47;;;;");
        System.out.println(line);

        boolean testResult = matchesPattern(totalPaymentAmountPattern, line);
        System.out.println(testResult);

        line = cleanLine("T,1,______,_,__;1;1,174.47;;;;");
        System.out.println(line);

        testResult = matchesPattern(totalPaymentAmountPattern, line);
        System.out.println(testResult);

        line = cleanLine("T,1,______,_,__;1;1174.47;;;;");
        System.out.println(line);

        testResult = matchesPattern(totalPaymentAmountPattern, line);
        System.out.println(testResult);

        checkFile("teste_ecr/test_total_standard.inp", "000000", EcrType.Datecs_DP25);
        checkFile("teste_ecr/test_total_standard.inp", "000000", EcrType.Datecs_MP55);
        checkFile("teste_ecr/test_bon_polisano.inp", "000000", EcrType.Datecs_DP25);
        checkFile("teste_ecr/test_bon_polisano_total_cu_suma_ok.inp", "000000", EcrType.Datecs_DP25);
        checkFile("teste_ecr/test_bon_polisano_total_cu_suma_preamare_si_cash.inp", "000000", EcrType.Datecs_DP25);
        checkFile("teste_ecr/test_bon_polisano_total_cu_suma_preamare_si_card.inp", "000000", EcrType.Datecs_DP25);

        checkFile("teste_ecr/test_zecimala3.inp", "000000", EcrType.Datecs_DP25);

        checkFile("teste_ecr/test_total_depasit.inp", "000000", EcrType.Datecs_DP25);
        checkFile("teste_ecr/test_total_atins_si_forcetotal.inp", "000000", EcrType.Datecs_DP25);

        checkFile("teste_ecr/test_total_insuficient.inp", "000000", EcrType.Datecs_DP25);
        checkFile("teste_ecr/test_card_depasit.inp", "000000", EcrType.Datecs_DP25);
        checkFile("teste_ecr/test_card_depasit.inp", "000000", EcrType.Datecs_MP55);
        checkFile("teste_ecr/test_card_ok.inp", "000000", EcrType.Datecs_DP25);
    }

    /**
     * Runs checkFileWithOptions with no payment-type mapping and the standard discount formula.
     */
    @Deprecated
    private static void checkFile(String inputFileName, String nrLicenta, EcrType ecr) {
        checkFileWithOptions(inputFileName, nrLicenta, ecr, 0, 0, 0, null, false);
    }

    /**
     * Validates the file with two amount decimals, three quantity decimals, no tax table, no price
     * or payment decimal conversion and expected number 1, then prints the report; a read failure
     * is only logged.
     */
    private static void checkFileWithOptions(String inputFileName, String nrLicenta, EcrType ecr, int reverseDiscountNegative, int taxesToUse, int paymentTypesToUse, Map<Integer, Integer> paymentTypesMapping, boolean reverseDiscountNegativ) {
        BonValidator validator = new BonValidator();
        try {
            String test = FileUtils.readFileToString(inputFileName);
            Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> generalErrors = new Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>();
            Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> errors = validator.checkForErrors(test, ecr, null, false, 2, 3, generalErrors, 0, 0, 0, 1, paymentTypesMapping, reverseDiscountNegativ);

            System.out.println("Nume test : " + inputFileName + " tip casa : " + ecr);

            String result = createFprintLikeOutput(errors, test, nrLicenta, generalErrors);
            System.out.println(result);
        } catch (IOException ex) {
            Logger.logException("BonValidator", ex);
        }


    }

    /**
     * Builds one report line per input line as "<letter>,<nr>,<nrLicenta>,<order>,Ok;" or "Er;",
     * then the fields after the first ';' and the names of that line's problems, each followed by
     * a comma, ending in CRLF. errors must come from checkForErrors on the same text, since every
     * line number is looked up and its list is iterated.
     */
    public static String createFprintLikeOutput(Map<Integer, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>>> errors, String original, String nrLicenta, Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> generalErrors) {
        // Any ERROR among the general errors marks every line of the report as "Er"; every general
        // problem, warnings included, is collected by name into totalErrorsListing.
        boolean cumErrorOnTotalErrors = false;
        String totalErrorsListing = "";
        for (Iterator it1 = generalErrors.iterator(); it1.hasNext();) {
            Map errorHashtable = (Map) it1.next();
            Iterator hashIterator = errorHashtable.keySet().iterator();
            while (hashIterator.hasNext()) {
                ERROR_FUNCTION error = (ERROR_FUNCTION) hashIterator.next();
                switch (error) {

                    case ERROR:
                        cumErrorOnTotalErrors = true;
                        break;
                }
                ERROR_TYPE err = (ERROR_TYPE) errorHashtable.get(error);
                totalErrorsListing += err.toString() + ",";

            }
        }

        String retBon = "";
        int currentOrderNumber = 1;
        int i = 1;
        Vector originalLines = Utils.getLines(original);
        for (Iterator it = originalLines.iterator(); it.hasNext();) {
            String line = (String) it.next();
            String startLine = "";

            // Each line needs a comma at or after index 2, since indexOf returning -1 would make
            // substring throw; for "S,1,______" this yields lineType "S,1".
            String identifier = line.substring(0, 1);
            String identifier2 = line.substring(1, line.indexOf(",", 2));
            String lineType = identifier + identifier2;
            startLine += lineType + ",";
            startLine += nrLicenta + ",";
            startLine += currentOrderNumber++ + ",";
            // Report lines and error entries both count from 1, so i stays in step with the keys
            // of errors.
            Vector<Map<ERROR_FUNCTION, ERROR_TYPE>> currentErrors = errors.get(i);
            boolean okOrError = false;
            for (Iterator it1 = currentErrors.iterator(); it1.hasNext();) {
                Map errorHashtable = (Map) it1.next();
                Iterator hashIterator = errorHashtable.keySet().iterator();
                while (hashIterator.hasNext()) {
                    ERROR_FUNCTION error = (ERROR_FUNCTION) hashIterator.next();
                    switch (error) {

                        case ERROR:
                            okOrError = true;
                            break;
                    }
                }
            }

            if (okOrError || cumErrorOnTotalErrors) {
                startLine += "Er;";
            } else {
                startLine += "Ok;";
            }

            // With no ';', separatorIndex is -1, the test still holds and the whole line is
            // copied.
            int separatorIndex = line.indexOf(";");
            if (line.length() > separatorIndex) {
                startLine += line.substring(separatorIndex + 1, line.length());
            }

            for (Iterator it1 = currentErrors.iterator(); it1.hasNext();) {
                Map errorHashtable = (Map) it1.next();
                Iterator hashIterator = errorHashtable.values().iterator();
                while (hashIterator.hasNext()) {
                    ERROR_TYPE error = (ERROR_TYPE) hashIterator.next();
                    startLine += error.toString() + ",";

                }
            }

            i++;
            // The order number runs 1 to 9 and then restarts at 0: the line after 9 gets 0, then
            // 1, and so on.
            if (currentOrderNumber > 9) {
                currentOrderNumber = 0;
            }

            retBon += startLine + "\r\n";
        }
        //linia de total cu erorile generale ale bonului

        if (Validators.correctString(totalErrorsListing)) {
            String totalLine = "";
            totalLine = retBon + "T,1," + nrLicenta + "," + i + ",";
            if (cumErrorOnTotalErrors) {
                totalLine += "Er;";
            } else {
                totalLine += "Ok;";
            }
            totalLine += totalErrorsListing;
            retBon = totalLine + "\r\n";
        }
        return retBon;

    }
}
