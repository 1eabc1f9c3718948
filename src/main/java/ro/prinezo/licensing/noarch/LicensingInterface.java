/*
 * Contract for a licence source: load reads the named file, reports success or throws IOException,
 * and the getters expose name-value lists plus generation, version, identifier, sequence and
 * checksum.
 */
package ro.prinezo.licensing.noarch;

import java.io.IOException;
import java.util.Vector;

public interface LicensingInterface {

    public boolean load(String filename) throws IOException;

    public Vector<LicensingBean> getClientProperties();

    public Vector<LicensingBean> getApplications();

    public Vector<LicensingBean> getModules();

    public Vector<LicensingBean> getSystemProperties();

    public String getGeneratedAt();

    public Integer getMajorVersion();

    public String getLicenceFileId();

    public String getSequence();

    public String getChecksum();

}
