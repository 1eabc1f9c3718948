package ro.prinezo.licensing.noarch;

/**
 * This interface will be implemented by the Class where the requests to Memshare are made.
 */
public interface ExportLicenseInterface {

    void showErrorDialog(String message, String title);

    void showOkDialog(String message, String title);

    void checkGlobalConfigs();

    /**
     * Called even when the request fails; newNodeId is then -1, otherwise the new node's id.
     */
    void registerLicenseRequest(ro.prinezo.licensing.noarch.ExportLicense.RequestType requestType, long newNodeId);

    void openOnlineShopUrl(String finalOnlineUrl);
}
