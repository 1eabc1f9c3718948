/*
 * Keeps an ordered list of Bon entries mirrored to a file in the current directory: the
 * constructor loads it through Utils.getProductsFor, and every method that changes the list
 * rewrites the whole file through Utils.setProductsFor. Synchronized methods guard the list.
 * nextBon returns the head without removing it, so a consumer must call selled or
 * removeByIdentifier once an entry is handled, or it gets the same entry again.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.File;
import java.util.List;
import java.util.Vector;

import ro.ixsanix.utils.tricky.NonPrintedBonInterface;
import ro.prinezo.utils.noarch.FileUtils;

public class PersistentList {

    public String PERSISTENT_FILE;
    
    private List products;

    public PersistentList(int virtualId) {
    	// virtualId 0 gives "_ecr_persistent_products_list_", and virtualId 5 gives
    	// "_ecr_persistent_products_list_5".
    	this("_ecr_persistent_products_list_"+((virtualId != 0) ? (""+virtualId) : ""));
	}

	public PersistentList(String persistentFile) {
		this.PERSISTENT_FILE = persistentFile;
		products = Utils.getProductsFor( FileUtils.getCurrentDir() + File.separator + this.PERSISTENT_FILE );
	}

    /**
     * Blocks until a non-null head exists, checking every 50 ms; the lock is released during the
     * sleep so addBon can run.
     */
    public Bon nextBon() {
        Bon it = null;
        while(true){
            synchronized (this) {
                if (products.size() > 0 && (it = (Bon) products.get(0)) != null) {
                    return it;
                }
            }
            Utils.sleep(50);
        }
    }

	/**
	 * A null item is ignored and the file is left untouched.
	 */
	public synchronized void addBon(Bon item) {
        if(item!=null){
            products.add(item);
			Utils.setProductsFor(products, FileUtils.getCurrentDir() + File.separator + this.PERSISTENT_FILE );
        }
    }
	
    /**
     * Removal uses equals; the file is rewritten even if the item was not in the list.
     */
    public synchronized void selled(Bon item) {
        products.remove(item);
		Utils.setProductsFor(products, FileUtils.getCurrentDir() + File.separator + this.PERSISTENT_FILE );
    }
    
	/**
	 * Linear scan returning the first match; every stored entry must have a non-null order
	 * identifier, or the scan throws NullPointerException.
	 */
	public synchronized Bon getByIdentifier(String orderIdentifier) {
		System.out.println("Searching for identifier "+orderIdentifier);
		for (Object object : products) {
    		Bon it = (Bon)object;
            if(it.getOrderIdentifier().equals(orderIdentifier)){
                return it;
            }
		}
        return null;
	}

	public synchronized void removeByIdentifier(String orderIdentifier) {
        Bon it = getByIdentifier(orderIdentifier);
        if(it != null){
        	System.out.println("gasit idenfier : "+orderIdentifier+" si sters!");
            products.remove(it);
			Utils.setProductsFor(products, FileUtils.getCurrentDir() + File.separator + this.PERSISTENT_FILE );
        }
	}

	/**
	 * Only entries with idOrder above 0 are offered to the callback; entries for which it returns
	 * true are collected first and removed in a second pass, so the index-based scan is not
	 * disturbed. The file is rewritten even if nothing was removed.
	 */
	public  synchronized void deleteNonPrintedBons(NonPrintedBonInterface nonPrintedBon) {
		Vector lista = new Vector();
		for (int i = 0; i < products.size(); i++) {
			Bon b = (Bon) products.get(i); 
			if(b.getIdOrder() > 0 && nonPrintedBon.processNonPrintedBon(b.getIdOrder())){
				// delete
				lista.add(b);
			}
		}
		for (int i = 0; i < lista.size(); i++) {
			Bon b = (Bon) lista.elementAt(i);
			products.remove(b);
		}
		Utils.setProductsFor(products, FileUtils.getCurrentDir() + File.separator + this.PERSISTENT_FILE );
	}

	public int size() {
		return products.size();
	}

	public synchronized void clear() {
        products.clear();
		Utils.setProductsFor(products, FileUtils.getCurrentDir() + File.separator + this.PERSISTENT_FILE );
    }

}
