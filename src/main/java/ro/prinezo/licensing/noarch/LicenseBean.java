/*
 * Holds one license record: identifying strings, a stored checksum, a generation date, a flat map
 * of common attributes, and a map from keys to lists of string maps. Both maps start empty. The
 * class is Serializable and is filled from JSON by the verifiers, whose checksum strings reflect
 * on its declared fields.
 */
package ro.prinezo.licensing.noarch;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class LicenseBean implements Serializable {

	private String bdID;
	private String clientName;
	private String pcName;
	private String checksum;
	private Date dataGenerare;
	private Map<String, String> commonAttr = new HashMap<String, String>();
	private Map<String,List<Map<String, String>>> attributes = new HashMap<String, List<Map<String, String>>>();
	
	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public Map<String, String> getCommonAttr() {
		return commonAttr;
	}

	public void setCommonAttr(Map<String, String> commonAttr) {
		this.commonAttr = commonAttr;
	}

	public String getBdID() {
		return bdID;
	}

	public void setBdID(String bdID) {
		this.bdID = bdID;
	}

	public String getPcName() {
		return pcName;
	}

	public void setPcName(String pcName) {
		this.pcName = pcName;
	}

	public Map<String, List<Map<String, String>>> getAttributes() {
		return attributes;
	}

	public void setAttributes(
			Map<String, List<Map<String, String>>> attributes) {
		this.attributes = attributes;
	}

	public Date getDataGenerare() {
		return dataGenerare;
	}

	public void setDataGenerare(Date dataGenerare) {
		this.dataGenerare = dataGenerare;
	}
	/**
	 * Gives each field name a rank and builds a new Hashtable on each call. JsonLicenseVerifier
	 * hands the ranks to UtilsNoarch.sortFields to fix field order before building its checksum
	 * string, with checksum last at 7.0.
	 */
	public static final Map<String,Double> getOrder() {
		Map<String,Double> map = new Hashtable<>();
		map.put("bdID",1.0);
		map.put("clientName",2.0);
		map.put("pcName",3.0);
		map.put("dataGenerare",4.0);
		map.put("commonAttr",5.0);
		map.put("attributes",6.0);
		map.put("checksum",7.0);
		return map;
	}
 }
