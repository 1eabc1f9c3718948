package ro.prinezo.ecr.noarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.google.gson.Gson;

import ro.prinezo.ecr.noarch.EcrLicenseVerifier.APP_TYPE;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier.FUNCTION;
import ro.prinezo.licensing.noarch.JsonLicenseVerifier;
import ro.prinezo.licensing.noarch.LicenseBean;
import ro.prinezo.utils.noarch.UtilsNoarch;

/**
 * The licence rules, on fresh verifiers. No licence that any register would accept is made: the
 * license.json files written here are all long expired.
 */
public class EcrLicenseVerifierTest {

	private static final String SERIE = "123456";

	@After
	public void removeLicenseFile() {
		new File(EcrLicenseVerifier.LICENSE_FILE).delete();
	}

	private static void assertFreeTier(EcrLicenseVerifier v) {
		assertEquals(APP_TYPE.free, v.getLicensedApp());
		assertNotNull(v.getExpireDate());
		for (FUNCTION f : FUNCTION.values()) {
			assertFalse(f.name(), v.isFunctionLicensed(f));
		}
	}

	/** An expired license.json (checksum as LicensingJsonHandler checks it) for hddId, with one module. */
	private static void writeExpiredLicense(String hddId) throws Exception {
		Map<String, String> app = new HashMap<String, String>();
		app.put("hdd_id", hddId);
		app.put("sequence", "1");
		app.put("data_expirare", "2000-01-01");
		app.put("main_version", "2016");
		app.put("name", "test");
		app.put("tip_aplicatie", APP_TYPE.basic.name());
		Map<String, String> module = new HashMap<String, String>();
		module.put("nume", FUNCTION.bonLimit300Disabled.name());
		module.put("exclude", "false");
		Map<String, List<Map<String, String>>> attributes = new HashMap<String, List<Map<String, String>>>();
		attributes.put("Licenta_App", new ArrayList<Map<String, String>>(Arrays.asList(app)));
		attributes.put("Licenta_Module", new ArrayList<Map<String, String>>(Arrays.asList(module)));
		LicenseBean bean = new LicenseBean();
		bean.setClientName("test");
		bean.setAttributes(attributes);
		bean.setChecksum(UtilsNoarch.computeChecksum(JsonLicenseVerifier.generateStringForCheckSum(bean,
				UtilsNoarch.sortFields(LicenseBean.class.getDeclaredFields(), LicenseBean.getOrder()), new StringBuffer())));
		Files.write(new File(EcrLicenseVerifier.LICENSE_FILE).toPath(),
				new Gson().toJson(bean).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void noAppUntilASerialIsReadThenTheFreeTier() {
		EcrLicenseVerifier v = new EcrLicenseVerifier();
		assertNull(v.getLicensedApp());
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

	@Test
	public void licenseOfAnotherRegisterLicensesNothing() throws Exception {
		writeExpiredLicense("654321");
		EcrLicenseVerifier v = new EcrLicenseVerifier();
		Vector<String> errors = v.setSerieFiscalaCasaAndLicenseJson(SERIE);
		assertTrue(errors.toString(), errors.toString().contains("654321"));
		assertFreeTier(v);
	}

	@Test
	public void expiredLicenseLicensesNothing() throws Exception {
		writeExpiredLicense(SERIE);
		EcrLicenseVerifier v = new EcrLicenseVerifier();
		Vector<String> errors = v.setSerieFiscalaCasaAndLicenseJson(SERIE);
		assertTrue(errors.toString(), errors.toString().contains("expirat"));
		assertTrue(v.isExpired());
		assertFreeTier(v);
	}
}
