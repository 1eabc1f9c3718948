package ro.ixsanix.ecr;

import java.util.Collection;
import java.util.List;

import ro.ixsanix.ecr.datecs.nativeImpl.Utils;

/**
 * Keeps a list in a file of the working directory, serialized (an absent or unreadable file
 * reads as an empty list).
 */
public class ConfigUtils {

	@SuppressWarnings("rawtypes")
	public static List getDataFor(String file) {
		return Utils.getProductsFor(file);
	}

	@SuppressWarnings("rawtypes")
	public static void setDataFor(Collection data, String file) {
		Utils.setProductsFor(data, file);
	}
}
