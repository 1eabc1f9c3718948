/*
 * Describes each supported fiscal cash register model as a set of fixed settings. These are the
 * driver class path, the maximum number of departments, X and Z report support, the preferred
 * Windows serial library, the connection speed, the card payment type and two receipt flags. A
 * static block then gives every constant a map from payment code character to the payment types
 * that model accepts. Models in the same group share one map instance. getPayments returns that
 * stored instance, so a change made through one model is seen by the others in its group.
 */
package ro.ixsanix.ecr;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public enum EcrType {
    /**
     * Arguments follow the constructor order. For example, Datecs_MP55 loads the "datecs.NewMP55"
     * driver, serves 9 departments, has neither X nor Z reports (the only constant with both
     * false), prefers RxTx_ForceDTR at 9600 baud, pays by card with MP55_CARD, permits the total
     * when paid in full and rejects negative prices.
     */
    Datecs_MP55("datecs.NewMP55", 9, false, false, SerialLibraryType.RxTx_ForceDTR, 9600, EcrPaymentType.MP55_CARD,
            true, false),
    Datecs_DP50_D("datecs.NewMP55", 4, true, true, SerialLibraryType.PureJava, 9600, EcrPaymentType.MP55B_CARD,
            true, true),
    Datecs_MP55_L_LD("datecs.NewMP55", 9, true, true, SerialLibraryType.PureJava, 9600, EcrPaymentType.MP55B_CARD,
            true, true),
    Datecs_MP55_B("datecs.NewMP55", 4, true, true, SerialLibraryType.PureJava, 9600, EcrPaymentType.MP55B_CARD,
            true, true),
    /**
     * The four "datecsgen3.Generic" models differ from the MP55 driver group: they run at 38400
     * baud, use DP25_CARD_NATIVE for card payments and do not permit the total when paid in full.
     */
    Datecs_DP25("datecsgen3.Generic", 9, true, true, SerialLibraryType.PureJava, 38400, EcrPaymentType.DP25_CARD_NATIVE,
            false, true),
    Datecs_DP45("datecsgen3.Generic", 9, true, true, SerialLibraryType.PureJava, 38400, EcrPaymentType.DP25_CARD_NATIVE,
            false, true),
    Datecs_DP05("datecsgen3.Generic", 9, true, true, SerialLibraryType.PureJava, 38400, EcrPaymentType.DP25_CARD_NATIVE,
            false, true),
    Datecs_MP55KL("datecsgen3.Generic", 9, true, true, SerialLibraryType.PureJava, 38400, EcrPaymentType.DP25_CARD_NATIVE,
            false, true);

    /**
     * tipurile de plati (cash, card ..) acceptate de fiecare casa
     */
    private static Map<EcrType, Map<Character, EcrPaymentType>> paymentTypes = Collections.synchronizedMap(new LinkedHashMap<EcrType, Map<Character, EcrPaymentType>>());

    static {
        {
            // The static block runs after all constants are constructed, so the constants can be
            // used as keys. The paymentTypes field is initialized before this block because it is
            // declared above it.
            Hashtable<Character, EcrPaymentType> h = new Hashtable<Character, EcrPaymentType>();
            h.put(EcrPaymentType.MP55_CASH.getCode(), EcrPaymentType.MP55_CASH);
            h.put(EcrPaymentType.MP55_CARD.getCode(), EcrPaymentType.MP55_CARD);
            h.put(EcrPaymentType.MP55_TICKET.getCode(), EcrPaymentType.MP55_TICKET);
            h.put(EcrPaymentType.MP55_CEC.getCode(), EcrPaymentType.MP55_CEC);
            paymentTypes.put(Datecs_MP55, h);
        }
        {
            // The keys are the getCode() characters. If two payment types returned the same code,
            // the later put would replace the earlier one in the Hashtable.
            Hashtable<Character, EcrPaymentType> h = new Hashtable<Character, EcrPaymentType>();
            h.put(EcrPaymentType.MP55B_CASH.getCode(), EcrPaymentType.MP55B_CASH);
            h.put(EcrPaymentType.MP55B_CARD.getCode(), EcrPaymentType.MP55B_CARD);
            h.put(EcrPaymentType.MP55B_TICKET.getCode(), EcrPaymentType.MP55B_TICKET);
            h.put(EcrPaymentType.MP55_TICKET.getCode(), EcrPaymentType.MP55_TICKET);

            // One shared map covers all three models of this group.
            paymentTypes.put(Datecs_DP50_D, h);
            paymentTypes.put(Datecs_MP55_L_LD, h);
            paymentTypes.put(Datecs_MP55_B, h);
        }

        {
            Hashtable<Character, EcrPaymentType> h = new Hashtable<Character, EcrPaymentType>();
            h.put(EcrPaymentType.DP25_CASH.getCode(), EcrPaymentType.DP25_CASH);
            h.put(EcrPaymentType.DP25_CARD.getCode(), EcrPaymentType.DP25_CARD);
            h.put(EcrPaymentType.DP25_CEC.getCode(), EcrPaymentType.DP25_CEC);
            h.put(EcrPaymentType.DP25_CREDIT.getCode(), EcrPaymentType.DP25_CREDIT);
            h.put(EcrPaymentType.DP25_TICHET.getCode(), EcrPaymentType.DP25_TICHET);
            h.put(EcrPaymentType.DP25_CUPON.getCode(), EcrPaymentType.DP25_CUPON);

            // Four models share this map. Together with the two blocks above, each of the eight
            // constants gets an entry, so getPayments does not return null for any of them.
            paymentTypes.put(Datecs_DP25, h);
            paymentTypes.put(Datecs_DP45, h);
            paymentTypes.put(Datecs_DP05, h);
            paymentTypes.put(Datecs_MP55KL, h);
        }
    }

    /**
     * calea la driver
     */
    private String driverClass;
    /**
     * numarul maxim de departamente deservite
     */
    private int maxDepartments;
    private boolean supportsX;
    private boolean supportsZ;
    /**
     * biblioteca seriala preferata pe Windows
     */
    private SerialLibraryType preferedSerialLibraryTypeWindows;
    /**
     * viteza de conectare
     */
    private int preferredSpeed;
    /**
     * codul tipului de plata legat de card,
     */
    private EcrPaymentType tipPlataCardEnum;
    /**
     * The value is true for the four "datecs.NewMP55" models and false for the four
     * "datecsgen3.Generic" ones.
     */
    private boolean permitTotalIfPaidInFull;
    /**
     * indica daca casa permite preturi negative
     */
    private boolean allowNegativePrice;

    EcrType(
            String driverClass,
            int maxDepartments,
            boolean supportsX,
            boolean supportsZ,
            SerialLibraryType preferedSerialLibraryTypeWindows,
            int preferredSpeed,
            EcrPaymentType tipPlataCardEnum,
            boolean permitTotalIfPaidInFull,
            boolean allowNegativePrice) {
        this.driverClass = driverClass;
        this.maxDepartments = maxDepartments;
        this.supportsX = supportsX;
        this.supportsZ = supportsZ;
        this.preferedSerialLibraryTypeWindows = preferedSerialLibraryTypeWindows;
        this.preferredSpeed = preferredSpeed;
        this.tipPlataCardEnum = tipPlataCardEnum;
        this.permitTotalIfPaidInFull = permitTotalIfPaidInFull;
        this.allowNegativePrice = allowNegativePrice;
    }

    public final String getDriverClass() {
        return driverClass;
    }

    public final int getMaxDepartments() {
        return maxDepartments;
    }

    public final boolean isSupportsX() {
        return supportsX;
    }

    public final boolean isSupportsZ() {
        return supportsZ;
    }

    public final SerialLibraryType getPreferedSerialLibraryTypeWindows() {
        return preferedSerialLibraryTypeWindows;
    }

    public final int getPreferredSpeed() {
        return preferredSpeed;
    }

    public final EcrPaymentType getTipPlataCardEnum() {
        return tipPlataCardEnum;
    }

    /**
     * Returns the map stored for this model rather than a copy, and that map may be shared with
     * other models.
     */
    public final Map<Character, EcrPaymentType> getPayments() {
        return paymentTypes.get(this);
    }

    public final boolean isPermitTotalIfPaidInFull() {
        return permitTotalIfPaidInFull;
    }

    public final boolean isAllowNegativePrice() {
        return allowNegativePrice;
    }
}
