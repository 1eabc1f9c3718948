package ro.prinezo.ecr.noarch;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;
import java.util.Vector;

import ro.ixsanix.ecr.EcrUtils;
import ro.prinezo.licensing.noarch.ExportUtils;
import ro.prinezo.licensing.noarch.LicensingBean;
import ro.prinezo.licensing.noarch.LicensingJsonHandler;
import ro.prinezo.licensing.noarch.LicensingJsonHandlerInterface;

/**
 * Licenta programului pentru casa de marcat conectata. Pana se citeste seria fiscala a casei nu
 * exista nici o aplicatie licentiata (getLicensedApp() == null). Dupa citire casa porneste pe
 * aplicatia gratuita (limita zilnica de bonuri, nici o FUNCTION) si primeste mai mult doar de la
 * o licenta acceptata: license.json din directorul curent, pentru seria acestei case si neexpirata,
 * sau un cod vechi pe care EcrUtils.isLicensed il accepta.
 */
public class EcrLicenseVerifier {

	public enum APP_TYPE {
		free, basic
	}

	public enum FUNCTION {
		hideExpirationDate, correctBonEnabled, raportareNrBonFiscalEnabled, printCodFiscalEnabled, incarcaCasaEnabled,
		xzReportsEnabled, cashbackEnabled, bonLimit300Disabled, prevalidareBonEnabled
	}

	public static final String LICENSE_FILE = "license.json";

	private static EcrLicenseVerifier instance;

	private String serieFiscalaCasa;
	private APP_TYPE licensedApp;
	private boolean expired;
	private Date expireDate = new Date();
	private Set<FUNCTION> functions = EnumSet.noneOf(FUNCTION.class);

	public static synchronized EcrLicenseVerifier getInstance() {
		if (instance == null) {
			instance = new EcrLicenseVerifier();
		}
		return instance;
	}

	/**
	 * Casa cu seria data porneste pe aplicatia gratuita.
	 */
	private void startFree(String serie) {
		serieFiscalaCasa = serie;
		licensedApp = APP_TYPE.free;
		expired = false;
		expireDate = new Date();
		functions = EnumSet.noneOf(FUNCTION.class);
	}

	/**
	 * Citeste license.json (lipsa lui lasa aplicatia gratuita, fara erori). Returneaza erorile.
	 */
	public synchronized Vector<String> setSerieFiscalaCasaAndLicenseJson(String serie) {
		final Vector<String> errors = new Vector<String>();
		startFree(serie);
		if (!new File(LICENSE_FILE).exists()) {
			return errors;
		}
		LicensingJsonHandler handler = new LicensingJsonHandler(new LicensingJsonHandlerInterface() {
			public void notifyUserError(String errorMsg, String subject) {
				errors.add(subject + " " + errorMsg);
			}

			public void notifyUserErrorAndRecord(String errorMsg, String subject) {
				errors.add(subject + " " + errorMsg);
			}

			public String getLocalComputerName() {
				try {
					return InetAddress.getLocalHost().getHostName();
				} catch (IOException e) {
					return "";
				}
			}
		});
		try {
			if (!handler.load(LICENSE_FILE)) {
				return errors;
			}
		} catch (IOException e) {
			errors.add("Nu pot citi " + LICENSE_FILE + " : " + e.getMessage());
			return errors;
		}
		if (serie == null || !serie.equals(handler.getHddId())) {
			errors.add("Licenta este pentru casa " + handler.getHddId() + ", nu pentru casa " + serie);
			return errors;
		}
		expireDate = handler.getExpireDate();
		String expDay = ExportUtils.DATE_FORMAT.format(expireDate);
		if (ExportUtils.DATE_FORMAT.format(new Date()).compareTo(expDay) > 0) {
			expired = true;
			errors.add("Licenta a expirat la " + expDay);
			return errors;
		}
		for (LicensingBean app : handler.getApplications()) {
			try {
				licensedApp = APP_TYPE.valueOf(app.getName());
			} catch (IllegalArgumentException e) {
				errors.add("Aplicatie necunoscuta in licenta : " + app.getName());
			}
		}
		for (LicensingBean module : handler.getModules()) {
			try {
				functions.add(FUNCTION.valueOf(module.getName()));
			} catch (IllegalArgumentException e) {
				errors.add("Modul necunoscut in licenta : " + module.getName());
			}
		}
		return errors;
	}

	/**
	 * Un cod vechi acceptat de EcrUtils.isLicensed pentru serie licentiaza casa fara expirare, cu
	 * toate functiile; altfel ramane aplicatia gratuita.
	 */
	@SuppressWarnings("rawtypes")
	public synchronized void setSerieFiscalaCasaAndLicenseOldSchool(String serie, Vector codes) {
		startFree(serie);
		for (Object code : codes) {
			if (EcrUtils.isLicensed(serie, (String) code)) {
				licensedApp = APP_TYPE.basic;
				functions = EnumSet.allOf(FUNCTION.class);
				return;
			}
		}
	}

	public synchronized APP_TYPE getLicensedApp() {
		return licensedApp;
	}

	public synchronized boolean isExpired() {
		return expired;
	}

	public synchronized Date getExpireDate() {
		return expireDate;
	}

	public synchronized String getSerieFiscalaCasa() {
		return serieFiscalaCasa;
	}

	public synchronized boolean isFunctionLicensed(FUNCTION function) {
		return functions.contains(function);
	}
}
