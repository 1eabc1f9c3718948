/*
 * Loads a JSON licence file into per-instance state and exposes that state through the
 * LicensingInterface getters. load runs a fixed sequence of steps: it checks that the file exists
 * and is not empty, verifies the checksum with JsonLicenseVerifier, parses the content into a
 * LicenseBean and parses the expiry date. It then fills the application, module, client and system
 * property vectors and the scalar fields. The first step that fails reports through the
 * LicensingJsonHandlerInterface notifier, or through stderr for the date, and returns false. The
 * getters only read what load stored, so they reflect a file only after a load call. ModuleUtils
 * is a separate static helper holding a module-key-to-class-name table and a date difference
 * function.
 */
package ro.prinezo.licensing.noarch;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Entries are appended to the four vectors on each load and nothing in this class empties them, so
 * loading twice with one instance keeps the first file's entries alongside the second's.
 */
public class LicensingJsonHandler implements LicensingInterface {
	private static final String logPrefix = LicensingJsonHandler.class
			.getSimpleName() + " : ";
	private Vector<LicensingBean> applications;
	private Vector<LicensingBean> modules;
	private Vector<LicensingBean> systemProperties;
	private Vector<LicensingBean> clientProperties;
	/**
	 * Holds the generation timestamp already formatted with ExportUtils.DATE_AND_TIME_FORMAT, not
	 * a Date.
	 */
	private String generatedAt;
	/**
	 * Stays null until load parses the expiry date; a later failing step in load does not reset
	 * it.
	 */
	private Date expireDate;
	private String licenceFileId;
	private String sequence;
	private String hddId;
	private String checksum;
	/**
	 * Null until load finds a value that ExportUtils.correctInteger accepts; otherwise load
	 * returns false, though the fields set before that check keep their values.
	 */
	private Integer majorVersion;

	/**
	 * Receives every user-facing error from load; the constructor stores it without checking it,
	 * and load calls it on each failure path except the date parse.
	 */
	private LicensingJsonHandlerInterface notifier;

	public LicensingJsonHandler(LicensingJsonHandlerInterface notifier) {
		modules = new Vector<LicensingBean>();
		applications = new Vector<LicensingBean>();
		systemProperties = new Vector<LicensingBean>();
		clientProperties = new Vector<LicensingBean>();
		this.notifier = notifier;
		// String fields start empty and expireDate and majorVersion start null, so getters called
		// before load return these defaults rather than failing.
		generatedAt = "";
		expireDate = null;
		licenceFileId = "";
		sequence = "";
		hddId = "";
		checksum = "";
		majorVersion = null;
	}

	/**
	 * Static helper independent of any handler instance; its table is built once when the nested
	 * class is initialised and no method here changes it.
	 */
	public static class ModuleUtils {
		private static Map<String, String> moduleClassNames;

		static {
			// Several keys share one class name, for example the two spellings of the client
			// display key and the three complex production keys; lookups are case-sensitive as in
			// any HashMap.
			moduleClassNames = new HashMap<String, String>();
			moduleClassNames.put("actiuni", "?");
			moduleClassNames.put("achizitii", "?");
			moduleClassNames.put("administrare",
					"ro.ixsanix.restaurant.gui.AdminPanel");
			moduleClassNames
					.put("afisaj_client",
							"ro.ixsanix.restaurant.modules.afisajclient.gui.AfisajClientPanel");
			moduleClassNames
					.put("afisajClient",
							"ro.ixsanix.restaurant.modules.afisajclient.gui.AfisajClientPanel");
			moduleClassNames
					.put("bucatarie_complex",
							"ro.ixsanix.productie.gui.ProductieMainComplex");
			moduleClassNames.put("bucatarie_complex1",
					"ro.ixsanix.productie.gui.ProductieMain");
			moduleClassNames
					.put("bucatarie_complex2",
							"ro.ixsanix.productie.gui.ProductieMainComplex");
			moduleClassNames
					.put("bucatarie_livrari",
							"ro.ixsanix.productie.gui.quick.QuickProductiePanel");
			moduleClassNames.put("bucatarie_quick",
					"ro.ixsanix.productie.gui.quick.QuickProductieMain");
			moduleClassNames.put("bucatarie_simple",
					"ro.ixsanix.productie.gui.SimpleProductieMain");
			moduleClassNames.put("catering_old",
					"ro.ixsanix.restaurant.gui.touch8.TouchMain8");
			moduleClassNames
					.put("comenzi_furnizori_simple",
							"ro.ixsanix.restaurant.gui.reports.ComenziReportPanel");
			moduleClassNames.put("contabilitate",
					"ro.ixsanix.contabilitate.gui.NirPanel");
			moduleClassNames.put("erp",
					"ro.ixsanix.restaurant.gui.erpsales.ErpSalesMainPanel");
			moduleClassNames.put("facturare", "?");
			moduleClassNames.put("fastfood",
					"ro.ixsanix.restaurant.gui.touch6.TouchMain6");
			moduleClassNames.put("fastfood_classic", "?");
			moduleClassNames.put("fastfood_credit",
					"ro.ixsanix.restaurant.gui.touch9.TouchMain9");
			moduleClassNames.put("fidelitate_carduri", "?");
			moduleClassNames.put("fidelitate_premii_instant", "?");
			moduleClassNames.put("fidelitate_promotii", "?");
			moduleClassNames.put("financiar",
					"ro.ixsanix.contabilitate.gui.FinanciarPanel");
			moduleClassNames
					.put("financiar_avansat",
							"ro.ixsanix.contabilitate.gui.FinanciarAdvancedPanel");
			moduleClassNames.put("fitness_backoffice", "?");
			moduleClassNames.put("fitness_frontoffice", "?");
			moduleClassNames.put("fitness_intrari", "?");
			moduleClassNames.put("gestionar",
					"ro.ixsanix.restaurant.gui.reports.GestionarPanel");
			moduleClassNames.put("jocuri_backoffice",
					"ro.ixsanix.jocuri.gui.JocuriEditTable");
			moduleClassNames.put("jocuri", "ro.ixsanix.jocuri.gui.MeseGui");
			moduleClassNames.put("jocuri_frontoffice",
					"ro.ixsanix.jocuri.gui.MeseGui");
			moduleClassNames.put("livrari",
					"ro.ixsanix.restaurant.gui.livrari.LivrariMainPanel");
			moduleClassNames
					.put("meniuri",
							"ro.ixsanix.restaurant.gui.admin.meniuri.MeniuriHolderPanel");
			moduleClassNames.put("modificari",
					"ro.ixsanix.restaurant.gui.ModificationsPanel");
			moduleClassNames.put("parteneri", "?");
			moduleClassNames.put("pontaj_backoffice",
					"ro.ixsanix.pontaj.gui.RapoartePontaj");
			moduleClassNames.put("pontaj", "ro.ixsanix.pontaj.gui.PontajPanel");
			moduleClassNames.put("pontaj_frontoffice",
					"ro.ixsanix.pontaj.gui.PontajPanel");
			moduleClassNames.put("productie",
					"ro.ixsanix.productie.gui.ProductieMain");
			moduleClassNames.put("productie_backoffice",
					"ro.ixsanix.restaurant.gui.ProductiePanel");
			moduleClassNames.put("productieComplex",
					"ro.ixsanix.productie.gui.ProductieMainComplex");
			moduleClassNames.put("productie_cu_marcaj",
					"ro.ixsanix.restaurant.gui.touch7.TouchMain7");
			moduleClassNames.put("productie_frontoffice",
					"ro.ixsanix.restaurant.gui.touch7.TouchMain7");
			moduleClassNames.put("productieQuick",
					"ro.ixsanix.productie.gui.quick.QuickProductieMain");
			moduleClassNames.put("productieQuickSmall",
					"ro.ixsanix.productie.gui.QuickSmallProductiePanel");
			moduleClassNames.put("productieSimple",
					"ro.ixsanix.productie.gui.SimpleProductieMain");
			moduleClassNames.put("retetar",
					"ro.ixsanix.restaurant.gui.admin.recipe.RetetarPanel");
			moduleClassNames.put("restaurant",
					"ro.ixsanix.restaurant.gui.restaurant.RestaurantMain");
			moduleClassNames.put("restaurant_new",
					"ro.ixsanix.restaurant.gui.restaurant.RestaurantMain");
			moduleClassNames.put("restaurant_vechi",
					"ro.ixsanix.restaurant.gui.touch2.TouchMain2");
			moduleClassNames
					.put("rezervari",
							"ro.ixsanix.restaurant.modules.rezervari.RezervariPanel");
			moduleClassNames.put("shop_frontoffice",
					"ro.ixsanix.restaurant.gui.orders.KeysTouchMain");
			moduleClassNames.put("stocuri_complex",
					"ro.ixsanix.stocks.gui.StocuriPanel");
			moduleClassNames
					.put("stocuri_simple",
							"ro.ixsanix.simplestocks.gui.SimpleStocksPanel");
		}

		/**
		 * Returns null for a key absent from the table, while keys stored with "?" return that
		 * one-character string rather than null.
		 */
		public static String getClassName(String key) {
			return moduleClassNames.get(key);
		}

		/***
		 * @param timeUnit
		 *            = TimeUnit.[DAYS, MINUTES, MILLISECONDS, HOURS, ...]
		 * @return date2 - date1 expressed in timeUnit
		 */
		public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
			// Example with HOURS: date1 at 10:00 and date2 at 12:30 on the same day give 9,000,000
			// ms, which TimeUnit.convert truncates to 2; swapping the dates gives -9,000,000 ms
			// and -2. A null date throws NullPointerException.
			long diffInMillisec = date2.getTime() - date1.getTime();
			return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public boolean load(String fullFilePath) throws IOException {
		File f = new File(fullFilePath);
		// A missing path and a directory get the same message, and load stops before reading
		// anything.
		if (!f.exists() || f.isDirectory()) {
			notifier.notifyUserError("Cale catre fisierul de licenta invalida",
					"Atentie!");
			return false;
		}
		String content = ExportUtils.readFile(f);
		if (!ExportUtils.correctString(content)) {
			notifier.notifyUserError("Fisier de licenta gol!", "Atentie!");
			return false;
		}
		// An empty vector means the checksum passed; otherwise each message is shown separately
		// under the same subject before load returns false.
		Vector<String> ret = JsonLicenseVerifier.verifyChecksum(f);
		if (ret.size() > 0) {
			for (String err : ret) {
				notifier.notifyUserError(err, "Checksum incorect!");
			}
			return false;
		}
		LicenseBean licenseBeanFromJson = ExportUtils
				.getLicenseBeanFromJson(content);
		// This corrupt-parse case is the only one that uses notifyUserErrorAndRecord; the other
		// failures only notify.
		if (licenseBeanFromJson == null) {
			notifier.notifyUserErrorAndRecord("Fisier licenta corupt. Eroare fatala!",
					"Contactati distribuitorul!");
			return false;
		}
		// The expiry string is read from the Licenta_App sheet and is also reused as the value of
		// every application and module bean built below.
		String expireDateStr = ExportUtils.getPropertyFromAttributes(
				licenseBeanFromJson,
				ExportEnums.LicenseMicrosheet.Licenta_App.name(),
				ExportEnums.Licenta_App.data_expirare.name());
		Date expDate = null;
		// A parse failure is logged to stderr with a stack trace rather than sent through the
		// notifier, so no user message is raised for it.
		try {
			expDate = ExportUtils.DATE_FORMAT.parse(expireDateStr);
		} catch (ParseException e) {
			System.err
					.println(logPrefix
							+ "Error while parsing date from JSON : " + expireDateStr);
			e.printStackTrace();
			return false;
		}
		// When this block runs, expireDate is set first; generatedAt falls back to the current
		// time when the licence has no generation date, so in that case it records the load time.
		if (expDate != null) {
			this.expireDate = expDate;
			Date generatedAt = licenseBeanFromJson.getDataGenerare();
			if (generatedAt == null) {
				generatedAt = new Date();
			}
			this.generatedAt = ExportUtils.DATE_AND_TIME_FORMAT
					.format(generatedAt);
		}
		// Client properties and application and module entries are appended before the scalar
		// fields and the major version check, so a false return at the end still leaves these
		// vectors filled.
		collectClientProperties(licenseBeanFromJson.getCommonAttr());
		collectApplicationsAndModules(licenseBeanFromJson.getAttributes(),
				expireDateStr);
		checksum = licenseBeanFromJson.getChecksum();
		sequence = ExportUtils.getPropertyFromAttributes(licenseBeanFromJson,
				ExportEnums.LicenseMicrosheet.Licenta_App.name(),
				ExportEnums.Licenta_App.sequence.name());
		licenceFileId = ExportUtils.getPropertyFromAttributes(
				licenseBeanFromJson,
				ExportEnums.LicenseMicrosheet.Licenta_App.name(),
				ExportEnums.Licenta_App.name.name());
		String majorVersionStr = ExportUtils.getPropertyFromAttributes(
				licenseBeanFromJson,
				ExportEnums.LicenseMicrosheet.Licenta_App.name(),
				ExportEnums.Licenta_App.main_version.name());
		hddId = ExportUtils.getPropertyFromAttributes(licenseBeanFromJson,
				ExportEnums.LicenseMicrosheet.Licenta_App.name(),
				ExportEnums.Licenta_App.hdd_id.name());
		// For example, a main_version of "3" gives majorVersion 3, while a value that
		// correctInteger rejects makes load return false.
		if (ExportUtils.correctInteger(majorVersionStr)) {
			majorVersion = Integer.valueOf(majorVersionStr);
		} else {
			notifier.notifyUserError(
					"Fisier de licenta incorect! Lipseste majorVersion!",
					"Contactati distribuitorul!");
			return false;
		}
		return true;
	}

	/**
	 * Walks each sheet of the licence attributes; sheet names are matched without regard to case,
	 * and sheets other than the application and module sheets are ignored.
	 */
	private void collectApplicationsAndModules(
			Map<String, List<Map<String, String>>> sheetsMap, String expireDate) {
		for (String sheetName : sheetsMap.keySet()) {
			List<Map<String, String>> licenseList = sheetsMap.get(sheetName);
			if (sheetName
					.equalsIgnoreCase(ExportEnums.LicenseMicrosheet.Licenta_App
							.name())) {
				// Only the first row of the application sheet is read; any further rows are
				// ignored.
				Map<String, String> appLicense = licenseList.get(0);
				String hdd1SerNumber = appLicense
						.get(ExportEnums.Licenta_App.hdd_id.name());
				// The system property is added before the client name is checked, and it is added
				// even when hdd_id is missing, in which case its value is null.
				systemProperties.add(new LicensingBean("hdd1SerNumber",
						hdd1SerNumber));
				String clientName = appLicense
						.get(ExportEnums.Licenta_App.tip_aplicatie.name());
				// An invalid client name skips only the application entry; module sheets are still
				// processed.
				if (!ExportUtils.correctString(clientName)) {
					System.err.println(logPrefix + "Client name null or empty!");
					continue;
				}
				applications
						.add(new LicensingBean(clientName, expireDate));
			} else if (sheetName
					.equalsIgnoreCase(ExportEnums.LicenseMicrosheet.Licenta_Module
							.name())) {
				for (Map<String, String> license : licenseList) {
					String moduleName = license
							.get(ExportEnums.Licenta_Module.nume.name());
					String exclude = license
							.get(ExportEnums.Licenta_Module.exclude.name());
					// Rows failing either check are logged and skipped one by one, so one bad row
					// does not drop the other modules.
					if (!ExportUtils.correctString(moduleName)) {
						System.err.println(logPrefix + "Invalid module entry! (" + license
								+ ")");
						continue;
					}
					// The exclude value is only validated as a boolean here; a valid row is added
					// whatever that value is.
					if (!ExportUtils.correctBoolean(exclude)) {
						System.err.println(logPrefix + "Invalid module exclude value! ("
								+ moduleName + ")");
						continue;
					}
					modules.add(new LicensingBean(moduleName, expireDate));
				}
			}
		}
	}

	/**
	 * Copies each common attribute into a key/value bean, in the map's own iteration order.
	 */
	private void collectClientProperties(Map<String, String> m) {
		for (String key : m.keySet()) {
			String value = m.get(key);
			clientProperties.add(new LicensingBean(key, value));
		}
	}

	/**
	 * The getters return the internal vectors themselves, so a caller that modifies one changes
	 * this handler's state.
	 */
	@Override
	public Vector<LicensingBean> getApplications() {
		return this.applications;
	}

	@Override
	public Vector<LicensingBean> getModules() {
		return this.modules;
	}

	@Override
	public Vector<LicensingBean> getClientProperties() {
		return this.clientProperties;
	}

	@Override
	public Vector<LicensingBean> getSystemProperties() {
		return this.systemProperties;
	}

	@Override
	public String getGeneratedAt() {
		return this.generatedAt;
	}

	@Override
	public Integer getMajorVersion() {
		return this.majorVersion;
	}

	@Override
	public String getLicenceFileId() {
		return this.licenceFileId;
	}

	@Override
	public String getSequence() {
		return this.sequence;
	}

	@Override
	public String getChecksum() {
		return this.checksum;
	}

	/**
	 * Returns null until load has parsed an expiry date.
	 */
	public Date getExpireDate() {
		return this.expireDate;
	}

	/**
	 * Read from the same hdd_id attribute of the application sheet that also feeds the
	 * hdd1SerNumber system property.
	 */
	public String getHddId() {
		return hddId;
	}
}
