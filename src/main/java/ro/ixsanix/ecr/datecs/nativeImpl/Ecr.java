/*
 * Contract for a register driver: start and stop, status queries, the UI callback, and queueing a
 * receipt via process.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import ro.ixsanix.ecr.EcrInterface;

public interface Ecr {
    
    public void start();
    
    public void stop();
    
    public boolean isRunning();

    public void setEcrInterface(EcrInterface ecrInterface);

    public boolean isCheckingLicense();
    
    public double process(String xml, int idOrder, String orderIdentifier);

}
