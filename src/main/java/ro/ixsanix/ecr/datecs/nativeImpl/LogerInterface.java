package ro.ixsanix.ecr.datecs.nativeImpl;

/**
 * Jurnalul driverului NewMP55Abstract si legatura lui cu utilizatorul si cu EcrLogic.
 */
public interface LogerInterface {

    public void addLog(String message);

    public void addLogAndNotifyUser(String message);

    /**
     * @return raspunsul utilizatorului (true = da)
     */
    public boolean addLogAndASKUser(String message);

    public void connected(boolean isConnected);

    public void newBonStarted(int z, int bon);
}
