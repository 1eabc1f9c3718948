/*
 * Keeps a queue of receipts that is mirrored through two abstract hooks, keyed by a file name
 * built from the id. Every add, remove or clear writes the whole list back with setProductsFor,
 * and all public methods are synchronized on the instance.
 */
package ro.ixsanix.ecr.incotex.noarch;

import java.io.File;
import java.util.Vector;

public abstract class IncotexPersistentList {

	public String PERSISTENT_FILE;
	private Vector<Bon> products;

	public IncotexPersistentList() {
		this(0);
	}

	public IncotexPersistentList(int id) {
		PERSISTENT_FILE = "_ecr_incotex_persistent_products_list_" + id;

		// The file is checked relative to the working directory. If it is absent, the list starts
		// empty and is saved once; otherwise it is loaded with getProductsFor.
		if (!new File(PERSISTENT_FILE).exists()) {
			products = new Vector<Bon>();
			setProductsFor(products, PERSISTENT_FILE);
		} else {
			products = getProductsFor(PERSISTENT_FILE);
		}
	}

	public synchronized void addBon(Bon bon) {
		if (bon != null) {
			products.add(bon);
			setProductsFor(products, PERSISTENT_FILE);
		}
	}

	public synchronized void remove(Bon bon) {
		products.remove(bon);
		setProductsFor(products, PERSISTENT_FILE);
	}

	public synchronized Bon get() {
		// Returns the head without removing it, and on an empty list Vector.get(0) throws
		// ArrayIndexOutOfBoundsException.
		return products.get(0);
	}

	public synchronized int size() {
		return products.size();
	}

	public synchronized void clear() {
		products.clear();
		setProductsFor(products, PERSISTENT_FILE);
	}

	protected abstract Vector<Bon> getProductsFor(String id);

	protected abstract void setProductsFor(Vector<Bon> products, String id);
}
