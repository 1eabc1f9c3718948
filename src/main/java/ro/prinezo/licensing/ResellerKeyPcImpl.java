package ro.prinezo.licensing;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import ro.prinezo.licensing.noarch.ResellerKey;

/**
 * Citeste datele distribuitorului (reseller_key.json) de pe disc.
 */
public class ResellerKeyPcImpl {

	/**
	 * @param dateFormat formatul datelor din fisier; null pentru formatul implicit Gson
	 * @return cheia citita, sau null daca fisierul lipseste sau nu se poate citi
	 */
	public static ResellerKey getResellerKeyFromFile(String file, String dateFormat) {
		File f = new File(file);
		if (!f.exists()) {
			return null;
		}
		GsonBuilder builder = new GsonBuilder();
		if (dateFormat != null) {
			builder.setDateFormat(dateFormat);
		}
		try {
			return builder.create().fromJson(FileUtils.readFileToString(f, "UTF-8"), ResellerKey.class);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
}
