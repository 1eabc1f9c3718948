/*
 * Carries a reseller's contact details, the contract numbers, expiry dates and licensing nodes of
 * both the reseller and the root entity, and a checksum over them. Fields are set through plain
 * accessors, and verifyChecksum recomputes the checksum from this object and compares it with the
 * stored one.
 */
package ro.prinezo.licensing.noarch;

import java.io.Serializable;
import java.util.Date;

import ro.prinezo.utils.noarch.UtilsNoarch;

/**
 * Being Serializable, instances can be written with Java serialization, and the checksum travels
 * with the other fields.
 */
public class ResellerKey implements Serializable {

	// declaration order matters: the checksum is built from getDeclaredFields()
	private String rootEntityLicensingNode;
	private String resellerLicensingNode;
	private String email;
	private String tel;
	private String numePartener;
	private String www;
	private String altele;
	private String backupContact;
	private String resellerContractNumber;
	private String rootEntityContractNumber;
	private String onlineOrderUrl;
	/**
	 * The two Date fields are part of the declared-field array given to the checksum generator,
	 * just like the strings.
	 */
	private Date resellerContractExpire;
	private Date rootEntityContractExpire;
	/**
	 * Holds the expected value; verifyChecksum only reads it and never writes it.
	 */
	private String checksum;

	public String getAltele() {
		return altele;
	}

	public void setAltele(String altele) {
		this.altele = altele;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNumePartener() {
		return numePartener;
	}

	public void setNumePartener(String numePartener) {
		this.numePartener = numePartener;
	}

	public Date getResellerContractExpire() {
		return resellerContractExpire;
	}

	public void setResellerContractExpire(Date resellerContractExpire) {
		this.resellerContractExpire = resellerContractExpire;
	}

	public String getResellerContractNumber() {
		return resellerContractNumber;
	}

	public void setResellerContractNumber(String resellerContractNumber) {
		this.resellerContractNumber = resellerContractNumber;
	}

	public String getResellerLicensingNode() {
		return resellerLicensingNode;
	}

	public void setResellerLicensingNode(String resellerLicensingNode) {
		this.resellerLicensingNode = resellerLicensingNode;
	}

	public Date getRootEntityContractExpire() {
		return rootEntityContractExpire;
	}

	public void setRootEntityContractExpire(Date rootEntityContractExpire) {
		this.rootEntityContractExpire = rootEntityContractExpire;
	}

	public String getRootEntityContractNumber() {
		return rootEntityContractNumber;
	}

	public void setRootEntityContractNumber(String rootEntityContractNumber) {
		this.rootEntityContractNumber = rootEntityContractNumber;
	}

	public String getRootEntityLicensingNode() {
		return rootEntityLicensingNode;
	}

	public void setRootEntityLicensingNode(String rootEntityLicensingNode) {
		this.rootEntityLicensingNode = rootEntityLicensingNode;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWww() {
		return www;
	}

	public void setWww(String www) {
		this.www = www;
	}

	public String getBackupContact() {
		return backupContact;
	}

	public void setBackupContact(String backupContact) {
		this.backupContact = backupContact;
	}

	/**
	 * Passes this object, every declared field of ResellerKey in the order reflection returns
	 * them, and an empty field-order buffer to JsonLicenseVerifier.generateStringForCheckSum, then
	 * hashes the resulting key with UtilsNoarch.computeChecksum.
	 */
	public boolean verifyChecksum() {
		StringBuffer fieldOrder = new StringBuffer();
		String key = JsonLicenseVerifier.generateStringForCheckSum(this, ResellerKey.class.getDeclaredFields(), fieldOrder);
		// The field-order buffer is printed to both standard output and standard error on every
		// call.
		System.out.println("FieldOrder : "+fieldOrder);
		System.err.println("FieldOrder : "+fieldOrder);
		// The comparison is an exact string match; with a null stored checksum it returns false as
		// long as computeChecksum returns a string.
		return UtilsNoarch.computeChecksum(key).equals(checksum);
	}

	public String getOnlineOrderUrl() {
		return onlineOrderUrl;
	}

	public void setOnlineOrderUrl(String onlineOrderUrl) {
		this.onlineOrderUrl = onlineOrderUrl;
	}
}
