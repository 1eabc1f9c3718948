/*
 * Describes one payment type as loaded for the till, and it can be serialized. Only id, label and
 * ecrMapping can be read from outside the class. toString returns the label, so Swing lists and
 * combo boxes that render objects through toString show the label.
 */
package ro.ixsanix.utils.plati;

import java.io.Serializable;

/**
 * Un tip de plata (numerar, card, ...) si codul lui pe casa de marcat (ecrMapping).
 */
public class TipPlata implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized objects readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String label;
    private String ecrMapping;
    private boolean implicit;
    private int ordine;
    private int idMoneda;
    private boolean amanare;
    private boolean dateRest;
    private boolean card;

    public TipPlata(int id, String label, String ecrMapping, boolean implicit, int ordine, int idMoneda,
            boolean amanare, boolean dateRest, boolean card) {
        this.id = id;
        this.label = label;
        this.ecrMapping = ecrMapping;
        this.implicit = implicit;
        this.ordine = ordine;
        this.idMoneda = idMoneda;
        this.amanare = amanare;
        this.dateRest = dateRest;
        this.card = card;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getEcrMapping() {
        return ecrMapping;
    }

    public String toString() {
        return label;
    }
}
