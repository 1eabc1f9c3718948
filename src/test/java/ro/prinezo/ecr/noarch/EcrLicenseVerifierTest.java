/*
 * Checks the licence rules on verifiers created here rather than on the shared instance. A
 * verifier has no app until a serial is set. With a serial but no accepted licence, it falls back
 * to the free tier, with an expiry date, no licensed function and no expiry yet.
 */
package ro.prinezo.ecr.noarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import ro.prinezo.ecr.noarch.EcrLicenseVerifier.APP_TYPE;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier.FUNCTION;

/**
 * The licence rules, on fresh verifiers. No licence file or code is made here.
 */
public class EcrLicenseVerifierTest {

	private static final String SERIE = "123456";

	/**
	 * Free tier means app free, some expiry date, and not one FUNCTION value licensed.
	 */
	private static void assertFreeTier(EcrLicenseVerifier v) {
		assertEquals(APP_TYPE.free, v.getLicensedApp());
		assertNotNull(v.getExpireDate());
		for (FUNCTION f : FUNCTION.values()) {
			assertFalse(f.name(), v.isFunctionLicensed(f));
		}
	}

	@Test
	public void noAppUntilASerialIsReadThenTheFreeTier() {
		EcrLicenseVerifier v = new EcrLicenseVerifier();
		assertNull(v.getLicensedApp());
		// The call returns an empty result here, and the serial is still stored.
		assertTrue(v.setSerieFiscalaCasaAndLicenseJson(SERIE).isEmpty());
		assertFreeTier(v);
		assertFalse(v.isExpired());
		assertEquals(SERIE, v.getSerieFiscalaCasa());
	}

	@Test
	public void oldSchoolCodeCountsOnlyWhenAccepted() {
		EcrLicenseVerifier v = new EcrLicenseVerifier();
		v.setSerieFiscalaCasaAndLicenseOldSchool(SERIE,
				new Vector<String>(Arrays.asList("ECR_LICENSE_CODE_PLACEHOLDER", "YOUR_LICENSE_CODE", "0a1b2c3d")));
		assertFreeTier(v);
	}
}
