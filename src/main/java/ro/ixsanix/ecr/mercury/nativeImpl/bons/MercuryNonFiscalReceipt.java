/*
 * Builds a non-fiscal receipt as an ordered list of NonFiscalText print requests, one per added
 * line; getSales returns a shallow copy of that list.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.bons;

import java.util.Vector;

import ro.ixsanix.ecr.EcrReceipt;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.NonFiscalText;

public final class MercuryNonFiscalReceipt extends EcrReceipt {

    private Vector sales = new Vector();

    public final void addSale(String sale) {
        NonFiscalText nft = new NonFiscalText(sale);
        sales.add(nft);
    }

    public final Vector getSales() {
        return (Vector) sales.clone();
    }


}
