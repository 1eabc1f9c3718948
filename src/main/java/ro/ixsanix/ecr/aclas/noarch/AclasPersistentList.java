/*
 * Keeps the queue of Bons waiting to print in memory and mirrors it to a file through the
 * subclass's getProductsFor and setProductsFor. Each change rewrites the whole list, and every
 * public method is synchronized.
 */
package ro.ixsanix.ecr.aclas.noarch;

import java.io.File;
import java.util.Vector;

public abstract class AclasPersistentList {
    public String PERSISTENT_FILE;
    private Vector<Bon> items;

    public AclasPersistentList() {
        this(0);
    }

    public AclasPersistentList(int index) {
        // Index 0 gives "_ecr_aclas_persistent_products_list_0", a relative path; a missing file
        // is created by saving an empty list.
        PERSISTENT_FILE = "_ecr_aclas_persistent_products_list_" + index;
        final File f = new File(PERSISTENT_FILE);
        if (!f.exists()) {
            items = new Vector();
            setProductsFor(items, PERSISTENT_FILE);
        } else {
            items = getProductsFor(PERSISTENT_FILE);
        }
    }

    protected abstract Vector<Bon> getProductsFor(String file);

    protected abstract void setProductsFor(Vector<Bon> items, String file);

    public synchronized void addBon(final Bon Bon) {
        if(Bon != null) {
            items.add(Bon);
            setProductsFor(items, PERSISTENT_FILE);
        }
    }

    /**
     * Vector.remove uses equals, which Bon does not override, so only that same instance is
     * removed.
     */
    public synchronized void remove(final Bon Bon) {
        items.remove(Bon);
        setProductsFor(items, PERSISTENT_FILE);
    }

    /**
     * Returns the oldest Bon without removing it; an empty list throws, so check size first.
     */
    public synchronized Bon get() {
        return items.get(0);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
        setProductsFor(items, PERSISTENT_FILE);
    }

}
