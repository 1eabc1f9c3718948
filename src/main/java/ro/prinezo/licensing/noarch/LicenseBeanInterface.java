/*
 * Declares read-only accessors a license description must provide, from identity and contact
 * fields to the chosen application and modules, a sequence number and an expiry date.
 */
package ro.prinezo.licensing.noarch;

import java.util.Date;
import java.util.Vector;

public interface LicenseBeanInterface {
	public String getBrand();
    public String getSocietate();

    public String getCui();
    
    public String getDBId();

    public String getClientName();

    public String getHDDId();

    public int getCurrentSequence();
       
    public String getMajorVersion();

    public String getEmailAddress();

    public String getMobileNumber();

    public String getChosenApp();

    public Vector<String> getChosenModules();
    
    public Date getExpireDate();
}
