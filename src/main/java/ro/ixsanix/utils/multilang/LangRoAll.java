/*
 * Holds Romanian interface texts as static final String literals. Java inlines such constants into
 * the classes that use them, so changing a text only takes effect after those classes are
 * recompiled.
 */
package ro.ixsanix.utils.multilang;

/**
 * Textele interfetei in limba romana.
 */
public class LangRoAll {

    public static final String atentie = "Atentie";
    public static final String confirmare = "Confirmare";
    public static final String eroare = "Eroare";
    public static final String succes = "Succes";
    public static final String instructiuni = "Instructiuni";
    public static final String nuPotContinua = "Nu pot continua";
    public static final String operatieEsuata = "Operatie esuata";
    public static final String operatieExecutata = "Operatie executata";
    public static final String tiparimBonFiscal = "Tiparim bonul fiscal ?";
    public static final String toate = "Toate";
    public static final String discount = "Discount";
    public static final String majorare = "Majorare";
}
