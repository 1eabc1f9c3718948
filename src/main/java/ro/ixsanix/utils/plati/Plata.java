/*
 * Records a single payment: the id, label and register code of its payment type, plus the amount
 * paid. Every value is set by the constructor, and the class has no setters.
 */
package ro.ixsanix.utils.plati;

/**
 * O plata facuta cu un tip de plata.
 */
public class Plata {

    private int idTipPlata;
    private String tipPlata;
    private String ecrMapping;
    private double suma;

    public Plata(int idTipPlata, String tipPlata, String ecrMapping, double suma) {
        this.idTipPlata = idTipPlata;
        this.tipPlata = tipPlata;
        this.ecrMapping = ecrMapping;
        this.suma = suma;
    }

    public int getIdTipPlata() {
        return idTipPlata;
    }

    public String getTipPlata() {
        return tipPlata;
    }

    public String getEcrMapping() {
        return ecrMapping;
    }

    public double getSuma() {
        return suma;
    }
}
