/*
 * Stores the Aclas persistent receipt list through FileUtils. setProductsFor writes a vector of
 * Bon objects under the given key and getProductsFor reads it back, both in the
 * "AclasPersistentList" area, with an unchecked cast on the way out.
 */
package ro.ixsanix.ecr.aclas;

import java.util.Vector;

import ro.ixsanix.ecr.aclas.noarch.AclasPersistentList;
import ro.ixsanix.ecr.aclas.noarch.Bon;
import ro.prinezo.utils.noarch.FileUtils;

public class AclasPersistentListDefaultImpl extends AclasPersistentList {

    public AclasPersistentListDefaultImpl(int howMuchToKeep) {
        super(howMuchToKeep);
    }

    @Override
    protected void setProductsFor(Vector<Bon> bon, String key) {
        FileUtils.writeObjectTo(bon, key, "AclasPersistentList");
    }

    @Override
    protected Vector<Bon> getProductsFor(String key) {
        return (Vector<Bon>) FileUtils.readObjectFrom(key, "AclasPersistentList");
    }
}
