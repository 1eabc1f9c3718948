package ro.prinezo.licensing.noarch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ro.prinezo.licensing.ResellerKeyPcImpl;

/**
 * "Cere licenta" hands the filled form to requestNewLicense: with no licence-request server to be
 * had (its stand-in refuses the login), the request is registered as not sent.
 */
public class ExportLicenseTest {

	@Test
	public void requestIsRegisteredAsNotSentWhenTheServerRefuses() {
		final long[] registered = { 0 };
		ExportLicenseInterface iface = new ExportLicenseInterface() {
			public void showErrorDialog(String message, String title) {
			}

			public void showOkDialog(String message, String title) {
			}

			public void checkGlobalConfigs() {
			}

			public void registerLicenseRequest(ExportLicense.RequestType requestType, long newNodeId) {
				registered[0] = newNodeId;
			}

			public void openOnlineShopUrl(String finalOnlineUrl) {
			}
		};
		LicenseBean request = new LicenseBean();
		request.setClientName("client");
		request.setBdID("magazin");
		ResellerKey reseller = ResellerKeyPcImpl.getResellerKeyFromFile("reseller_key.json", "yyyy-MM-dd");
		ExportLicense.getInstance().requestNewLicense(request, iface, reseller);
		assertEquals(-1, registered[0]);
	}
}
