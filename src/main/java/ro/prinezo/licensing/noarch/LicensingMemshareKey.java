package ro.prinezo.licensing.noarch;

import java.util.Hashtable;
import java.util.Map;

/**
 * Datele de conectare la serverul cererilor de licenta, citite (Gson) din fisierul cheie
 * licensing_memshare_key.bin. Ordinea din getOrder() da ordinea campurilor la checksum.
 */
public class LicensingMemshareKey {
	private String url;
	private String user;
	private String password;
	private String account;
	private String checksum;

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getAccount() {
		return account;
	}

	public String getChecksum() {
		return checksum;
	}

	public static final Map<String, Double> getOrder() {
		Map<String, Double> map = new Hashtable<>();
		map.put("url", 1.0);
		map.put("user", 2.0);
		map.put("password", 3.0);
		map.put("account", 4.0);
		map.put("checksum", 5.0);
		return map;
	}
}
