package ro.ixsanix.ecr;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.plati.Plata;
import ro.ixsanix.utils.plati.TipPlata;
import ro.prinezo.utils.noarch.Logger;

/**
 * Utilitar referitor la informatii puse la indemana de catre casa
 */
public class EcrUtils {
    public static String getPrice(int split_integer, int decimal, double price) {
        String pret = "";
        price = FloatUtils.roundDoubleUp(price, decimal);
        long multi = 1;
        for (int k = 0; k < decimal; k++) {
            multi *= 10;
        }
        price = price * multi;
        String pr = "" + Math.round(price);
        int dec = pr.length();
        for (int k = split_integer; k > dec; k--) {
            pret = pret + "0";
        }
        pret = pret + pr;
        return pret;
    }

    public static boolean isLicensed(String id, String licenseKey) {
        if (id == null) {
            return false;
        }
        try {
            if (id.equals("000000")) {
                return true;
            }
            String idToHash = id + 87;
            if (idToHash == null || idToHash.length() <= 0) {
                return false;
            }

            System.out.println(">>>>>>>>>>>>>>>>>> CALCULATING LICENSE <<<<<<<<<<<<<<<<<<<");
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update((idToHash + "LICENSE_SALT_PLACEHOLDER").getBytes());

            byte[] digestBytes = md.digest();
            StringBuffer digest = new StringBuffer(digestBytes.length);
            for (int i = 0; i < digestBytes.length; i++) digest.append(Integer.toHexString(0xFF & digestBytes[i]));
            // daca licenta nu e buna
            if (!digest.toString().equalsIgnoreCase(licenseKey)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.logException("EcrUtils", e);
            return false;
        }
    }

    /**
     * Metoda creeaza o o inregistrare de tipul EcrPlata pe baza parametrului
     * plata pasat.
     *
     * @param plata
     * @param registerIntreface - casa implicita va fi verificata pentru a se obtine coresponsdenta
     *                          directa a tipului de plata
     * @param tipAmanare        - daca plata este de tipul amanarii (pus pe datorie) se forteaza tipul
     * @return
     */
    public static EcrPlata getEcrPlata(Plata plata, CashRegisterInterface registerIntreface, TipPlata tipAmanare) {
        EcrPlata t = new EcrPlata();

        String forcedEcrMapping = registerIntreface.getForcedEcrMapping(plata.getTipPlata());
        /**
         * daca casa nu are o corespondenta fortata se foloseste cea a platii
         */
        if (forcedEcrMapping == null) {
            forcedEcrMapping = plata.getEcrMapping();
        }

        t.setDefault(plata.getIdTipPlata() == tipAmanare.getId());
        t.setEcrMapping(forcedEcrMapping);
        t.setSuma(FloatUtils.roundDoubleUp(plata.getSuma(), 2));
        t.setTipPlata(plata.getTipPlata());

        return t;

    }

    public static Vector<EcrPlata> getEcrPlati(Vector<Plata> plati, CashRegisterInterface cashRegisterInterface, TipPlata tipAmanare) {
        Vector<EcrPlata> ecrPlati = new Vector<EcrPlata>();
        for (Plata plata : plati) {
            EcrPlata t = getEcrPlata(plata, cashRegisterInterface, tipAmanare);
            ecrPlati.add(t);
        }

        // sortez lista de plati ca sa fie mereu amanarea la final,
        // celelalte plati sunt ordonate dupa tipul platii
        Collections.sort(ecrPlati, new Comparator() {
            public int compare(Object o, Object o1) {
                EcrPlata a = (EcrPlata) o;
                EcrPlata b = (EcrPlata) o1;

                if (a.isDefault() && !b.isDefault()) {
                    return 1;
                }
                if (b.isDefault() && !a.isDefault()) {
                    return -1;
                }
                return a.getTipPlata().compareToIgnoreCase(b.getTipPlata());
            }
        });

        return ecrPlati;
    }
}
