/*
 * Tracks whether the connected register's serial number matches any of the given licenses. When
 * checking is turned off, every register counts as licensed.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.util.Vector;

import ro.ixsanix.ecr.EcrUtils;

public class EcrLicenseInstance {
    
    // licentele pentru casele de marcat
    private Vector licenses;
    private boolean licensed = false;
    // este true implicit
    private boolean checkLicense = true;

    public EcrLicenseInstance(Vector licenses) {
        this.licenses = licenses;
    }

    public boolean isLicensed() {
        if (!checkLicense) return true;
        return licensed;
    }

    /**
     * A null serial leaves the previous result unchanged. Otherwise the result is reset and the
     * search stops at the first match, and an empty license list yields false.
     */
    public void updateSerie(String serie) {
        if (serie != null) {
            licensed = false;
            for (int i = 0; i < licenses.size() && !licensed; ++i) {
                String license = (String) licenses.get(i);
                if (EcrUtils.isLicensed(serie, license)) {
                    licensed = true;
                }
            }
        }
    }

    public void setCheckLicense(boolean checkLicense) {
        this.checkLicense = checkLicense;
    }

    public boolean isCheckingLicense() {
        return checkLicense;
    }
    
}
