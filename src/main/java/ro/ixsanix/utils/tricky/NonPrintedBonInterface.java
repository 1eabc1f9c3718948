package ro.ixsanix.utils.tricky;

/**
 * Decide pentru bonurile ramase netiparite (dupa idOrder) daca se sterg din lista.
 */
public interface NonPrintedBonInterface {

    /**
     * @return true daca bonul comenzii idOrder se scoate din lista bonurilor netiparite
     */
    public boolean processNonPrintedBon(int idOrder);
}
