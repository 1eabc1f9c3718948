package ro.prinezo.licensing.noarch;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import eu.memshare.export.dao.MemshareFile;
import eu.memshare.export.dao.MemshareNode;
import eu.memshare.export.dao.NodeFilter;
import eu.memshare.export.main.MemshareClient;
import eu.memshare.filetransfer.FileTransferStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.FileUtils;

import ro.prinezo.licensing.noarch.ExportEnums.DateContact;
import ro.prinezo.licensing.noarch.ExportEnums.DateContact_Tip;
import ro.prinezo.licensing.noarch.ExportEnums.LicenseMicrosheet;
import ro.prinezo.licensing.noarch.ExportEnums.Licenta_App;
import ro.prinezo.licensing.noarch.ExportEnums.Licenta_Attr_Comune;
import ro.prinezo.licensing.noarch.ExportEnums.Licenta_Module;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class ExportLicense {
	private MemshareClient memshareClient = MemshareClient.getInstance();

	private static ExportLicense instance;

	public static final String TAG = ExportLicense.class.getSimpleName() + " : ";

	public static final String FALSE_STRING = "false";

	private LicensingMemshareKey memshareKey;
	
	public static String licensingMemshareFileKey = "licensing_memshare_key.bin";

	private ExportLicense() {
		
		try {
			memshareKey = new Gson().fromJson(getDecriptedFileContent(licensingMemshareFileKey), LicensingMemshareKey.class);
			StringBuffer buff = new StringBuffer();
			Field[] fields = UtilsNoarch.sortFields(LicensingMemshareKey.class.getDeclaredFields(), LicensingMemshareKey.getOrder());
			String forChecksum = JsonLicenseVerifier.generateStringForCheckSum(memshareKey, fields, buff);
			System.out.println("FieldOrder : " + buff);
			System.err.println("FieldOrder : " + buff);
			String checksum = UtilsNoarch.computeChecksum(forChecksum);
			if (!memshareKey.getChecksum().equals(checksum)) {
				System.err.println("Fisier " + licensingMemshareFileKey + " corupt !! Programul se va inchide");
				UtilsNoarch.systemExit();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// no key could be read (the key file is not shipped): login() then fails
			e.printStackTrace();
		}

	}

	public static ExportLicense getInstance() {
		if (instance == null) {
			instance = new ExportLicense();
		}
		return instance;
	}
	
	
	public static final String getDecriptedFileContent(String fileName) {
		try {
			byte[] decoded = DecryptUtils.decrypt1("DECRYPT_PASSWORD_PLACEHOLDER",
					"DECRYPT_SALT_PLACEHOLDER".getBytes("UTF-8"),
					FileUtils.readFileToByteArray(new File(fileName)));
			return new String(decoded, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidParameterSpecException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean login() {
		boolean connected = false;
		try {
			connected = memshareClient.loginAndConnect(memshareKey.getUrl(), memshareKey.getUser(),
					memshareKey.getPassword(), memshareKey.getAccount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connected;
	}

	public Long createUpperTree(String clientName, String bdName, ResellerKey resellerKey) {

		// 1. create root entity node
		Long rootEntityId = createNewNode(null, resellerKey.getRootEntityLicensingNode());
		if (rootEntityId == null) {
			return null;
		}

		// 2. create reseller node
		Long resellerId = createNewNode(rootEntityId, resellerKey.getResellerLicensingNode());
		if (resellerId == null) {
			return null;
		}
		// add tag "partner"
		Map<String, List<String>> tagsRes = new HashMap<>();
		List<String> objTags = new ArrayList<>();
		tagsRes.put("partner", objTags);

		if (!addTags(resellerId, tagsRes)) {
			System.err.println(TAG + " Tag :" + "partner" + " was not added.");
		}

		// 3. create client node
		Long clientNodeId = createNewNode(resellerId, clientName);
		if (clientNodeId == null) {
			return null;
		}
		// add tags "client"
		Map<String, List<String>> tagsC = new HashMap<>();
		List<String> tagClientObj = new ArrayList<>();
		tagsC.put("client", tagClientObj);

		if (!addTags(clientNodeId, tagsC)) {
			System.err.println(TAG + " Tag :" + "client" + " was not added.");
		}

		// 4. create node for db
		Long dbNodeId = createNewNode(clientNodeId, bdName);
		if (dbNodeId == null) {
			return null;
		}

		// add tags "bd"
		Map<String, List<String>> tagsDB = new HashMap<>();
		List<String> tagDBObj = new ArrayList<>();
		tagsDB.put("bd", tagDBObj);

		if (!addTags(dbNodeId, tagsDB)) {
			System.err.println(TAG + " Tag :" + "bd" + " was not added.");
		}

		// 5. create node for "Cereri"
		Long cereriNodeId = createNewNode(clientNodeId, "Cereri");

		if (cereriNodeId == null) {
			return null;
		}

		// add tags "requests"
		Map<String, List<String>> tagsCereri = new HashMap<>();
		List<String> tagCereriObj = new ArrayList<>();
		tagsCereri.put("requests", tagCereriObj);

		if (!addTags(cereriNodeId, tagsCereri)) {
			System.err.println(TAG + " Tag :" + "requests" + " was not added.");
		}

		return dbNodeId;

	}

	public boolean addTags(Long parentId, Map<String, List<String>> tags) {
		boolean success = true;
		System.out.println(TAG + "Adding tags to node : parent_id : " + parentId + " ; tags : " + tags);
		if (!ensureConnected()) {
			return false;
		}
		Boolean tagAdded = memshareClient.saveMemshareTags(parentId, tags, true, true);
		if (tagAdded == null || !tagAdded) {
			success = false;
			System.err.println(TAG + "Tags: '" + tags + "' were not added to node with id:" + parentId);
		}
		return success;
	}

	public boolean addFile(Long parentId, File file) {

		boolean success = true;
		System.out.println(TAG + "Adding file to node with id : " + parentId);

		if (!ensureConnected()) {
			return false;
		}
		Boolean fileAdded = null;
		try {
			fileAdded = memshareClient.saveMemshareFile(parentId, file, getFileTransferListener(), true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fileAdded == null || !fileAdded) {
			success = false;
			System.err.println(TAG + "File: '" + file.getName() + "' was not added to node with id:" + parentId);
		}
		return success;
	}

	public boolean addMicrosheets(Long parentId, Map<String, List<Map<String, String>>> microsheets) {

		if (!ensureConnected()) {
			System.err.println(TAG + "Adding microsheets for node with id: " + parentId + " failed.");
			return false;
		}
		Boolean microAdded = memshareClient.saveMemshareMicrosheet(parentId, microsheets, true, true);
		if (microAdded == null || !microAdded) {
			System.err.println(TAG + "Microsheets were not added to node with id:" + parentId);
			return false;
		} else {
			System.out.println(TAG + "Microsheet added to node with id= " + parentId + "\n" + microsheets);
		}
		return true;

	}

	/**
	 * Check if is connected to Memshare instance. Try to connect if not
	 */
	private boolean ensureConnected() {
		boolean result = false;
		if (memshareClient == null || !memshareClient.connected()) {
			for (int i = 0; i < 10; i++) {
				if (login()) {
					result = true;
					break;
				}

			}
		} else {
			result = true;
		}
		if (!result) {
			System.err.print(TAG + "Can't connect to Memshare!");
		}
		return result;

	}

	/**
	 * Creates a node with the given title under the given parent node.
	 * 
	 * @return the id of the new node, or null if not connected
	 */
	public Long createNewNode(Long parentId, String title) {
		System.out.println(TAG + "Adding node : parent_id : " + parentId + " ; node_title : " + title);
		if (!ensureConnected()) {
			System.err.println(TAG + "Node " + title + " was not added!");
			return null;
		}
		Long joinedId = memshareClient.saveMemshareNode(parentId, title, true);
		return joinedId;

	}

	/**
	 * Looks for a child node of the given node whose title contains folderName
	 * and downloads its "original" file into the given file.
	 * 
	 * @return true if the file was downloaded
	 */
	public boolean findAndGetLicenseFile(String folderName, Long id, File file) {
		// get nodeId
		Long nodeId = null;
		if (ensureConnected()) {
			NodeFilter nodeFilter = new NodeFilter();
			Map<String, List<String>> excludeTags = new HashMap<>();
			List<String> txtObj = new ArrayList<>();
			excludeTags.put("Finished", txtObj);
			List<String> license = new ArrayList<>();
			excludeTags.put("license", license);
			nodeFilter.setExcludeTags(excludeTags);

			Map<String, List<String>> tags = new HashMap<>();
			List<String> allHdds = new ArrayList<>();
			tags.put("hdd", allHdds);
			List<MemshareNode> childrenNodes = memshareClient.getChildrenNodes(id, nodeFilter);
			if (childrenNodes != null && !childrenNodes.isEmpty()) {

				for (MemshareNode memshareNode : childrenNodes) {

					String title = memshareNode.getTitle();
					if (title.contains(folderName)) {
						nodeId = memshareNode.getId();
						break;
					}

				}
				if (nodeId == null) {
					System.err.println(TAG + "Could not find a license file!");
				}

			} else {
				System.err.println(TAG + "No file received for the node with id :" + id);
			}

		}

		if (nodeId == null) {
			return false;
		}

		// get file:
		if (!ensureConnected()) {
			return false;
		}
		List<MemshareFile> memshareFiles = memshareClient.getMemshareFiles(nodeId);
		MemshareFile mfile = null;
		for (MemshareFile f : memshareFiles) {
			String fileName = f.getName();
			if (fileName.contains("original")) {
				mfile = f;
			}
		}

		if (mfile == null) {
			return false;
		} else {
			if (!ensureConnected()) {
				return false;
			}
			try {
				memshareClient.downloadMemshareFile(mfile, file, getFileTransferListener());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public FileTransferStatusListener getFileTransferListener() {
		return new FileTransferStatusListener() {

			@Override
			public final void bytesReceived(long arg0, long arg1) {
				System.out.println("Uploaded : " + arg0 * 100 / arg1 + "%");
			}

			@Override
			public final void interrupted() {
				System.out.println("Transfer intrerupt");
			}

			@Override
			public final void completed() {
				System.out.println("Transfer complet");
			}

			@Override
			public final void error(String arg0) {
				System.out.println("Eroare la transmisie : " + arg0);
			}

		};
	}

	/* GETTING LIST OF MODULES */

	// connecting with a given url
	private static String fetchUrlContent(String listUrl) {
		StringBuilder result = new StringBuilder();
		URL url;
		try {
			url = new URL(listUrl);
			Scanner scanner = new Scanner(url.openStream());
			String newLine = "\n";
			try {
				while (scanner.hasNextLine()) {
					result.append(scanner.nextLine() + newLine);
				}
			} finally {
				if (scanner != null) {
					scanner.close();
				}
			}
		} catch (IOException e) {
			System.err.println(TAG + e.getMessage());
		}
		return result.toString();
	}

	public static List<String> parseFileFromUrlAsStringList(String url) {
		Vector<LicenseTypeBean> licenseTypes = parseFileFromUrl(url);
		List<String> result = new ArrayList<>();
		for (LicenseTypeBean licenseTypeBean : licenseTypes) {
			result.add(licenseTypeBean.getName());
		}
		return result;
	}

	public static Vector<LicenseTypeBean> parseFileFromUrl(String url) {
		if (url == null) {
			return new Vector<LicenseTypeBean>();
		}
		// connect to website and read data
		String fileContent = fetchUrlContent(url);

		// if file was successfully readed
		if (!ExportUtils.correctString(fileContent)) {
			System.err.println(TAG + "Empty file returned from from : " + url);
			return new Vector<LicenseTypeBean>();
		}

		String rowsFromFile[] = fileContent.split("\\r?\\n");
		if (rowsFromFile.length <= 0) {
			// error
			System.err.println(TAG + "Error parsing file from : " + url);
			return new Vector<LicenseTypeBean>();
		}

		// parse file:

		Vector<LicenseTypeBean> licenseBeans = new Vector<LicenseTypeBean>();
		for (int i = 0; i < rowsFromFile.length; i++) {
			String aLine = rowsFromFile[i];
			if (aLine == null || aLine.trim().length() <= 0) {
				continue;
			}
			aLine = aLine.trim();
			if (aLine.startsWith("#")) {
				// COMMENT
				continue;
			}
			LicenseTypeBean modLicenseBean = new LicenseTypeBean();
			if (aLine.startsWith("--")) {
				modLicenseBean.setCategoryTitle(true);
				// remove -- for correlation with constants
				aLine = aLine.substring(2, aLine.length());
			}

			int indexOfEqual = aLine.indexOf("=");
			String moduleName = aLine;
			String comments = "";

			if (indexOfEqual > 0) {
				// get comments
				comments = aLine.substring(indexOfEqual);
				moduleName = aLine.substring(0, indexOfEqual);
			}
			modLicenseBean.setName(moduleName);
			modLicenseBean.setComments(comments);

			licenseBeans.add(modLicenseBean);

		}
		return licenseBeans;
	}

	public void requestNewLicense(LicenseBean licenseBean, ExportLicenseInterface exportLicenseInterface,
			ResellerKey resellerKey) {
		exportLicenseInterface.checkGlobalConfigs();
		ExportLicense exportLicense = ExportLicense.getInstance();

		long newNodeId = -1;
		if (!exportLicense.login()) {
			System.err.println("Nu ma pot conecta la Memshare! Verificati conexiunea la Internet sau contactati adminul. ");
			newNodeId = -1;

		} else {
			// SUCCESSFULLY CONNECTED

			Long dbNodeId = exportLicense.createUpperTree(licenseBean.getClientName(), licenseBean.getBdID(),
					resellerKey);
			if (dbNodeId == null || dbNodeId == -1) {
				// something when wrong
				System.err.println(TAG + "Something went wrong and the upper tree was not created in Memshare!");
				newNodeId = -1;
			} else {
				// update microsheets: (common and app)
				Map<String, List<Map<String, String>>> commonMicrosheet = new HashMap<String, List<Map<String, String>>>();
				List<Map<String, String>> commonList = new ArrayList<>();
				commonList.add(licenseBean.getCommonAttr());
				commonMicrosheet.put(LicenseMicrosheet.Licenta_Attr_Comune.name(), commonList);

				exportLicense.addMicrosheets(dbNodeId, commonMicrosheet);

				// 2. create node for PC: Node an has a unique name

				String dateString = ExportUtils.DATE_AND_TIME_FORMAT.format(new Date());
				String nodeTitle = String.format("%s - %s", licenseBean.getPcName(), dateString);

				Long licenseNodeId = exportLicense.createNewNode(dbNodeId, nodeTitle);
				if (licenseNodeId != null && licenseNodeId != -1) {

					// 3. add the tags: hdd, license, new:
					Map<String, List<String>> tags = new HashMap<>();
					List<String> hddObj = new ArrayList<>();
					tags.put("hdd", hddObj);
					List<String> licenseList = new ArrayList<>();
					licenseList.add("new");
					tags.put("license", licenseList);

					if (!exportLicense.addTags(licenseNodeId, tags)) {
						System.err.println(TAG + "Something went wrong while sending the tags!");
					}

					// 4. add the microsheets: desktop and modules
					if (!exportLicense.addMicrosheets(licenseNodeId, licenseBean.getAttributes())) {
						System.err.println(TAG + "Something went wrong while sending the microsheets!");
					}
					newNodeId = licenseNodeId;

				} else {
					System.err.println(TAG + "Something went wrong and the license node was not added in Memshare!");
					newNodeId = -1;
				}
			}
		}

		// save the new acquired id for later update
		exportLicenseInterface.registerLicenseRequest(ExportLicense.RequestType.newLicense, newNodeId);

		// notify user
		if (newNodeId > 0) {
			exportLicenseInterface.showOkDialog("Cerere inregistrata cu succes (id= " + newNodeId
					+ ") Notati numarul cererii !", "SUCCES");

			// order product from website:

			// parameters:
			// a. get tip aplicatie
			Map<String, List<Map<String, String>>> attributes = licenseBean.getAttributes();
			List<Map<String, String>> modulesAttributeList = attributes.get(LicenseMicrosheet.Licenta_App.name());
			Map<String, String> moduleAttributeMap = modulesAttributeList.get(0);
			String tipApplicatie = moduleAttributeMap.get(Licenta_App.tip_aplicatie.name());

			// b. get hdd_id
			String hddID = moduleAttributeMap.get(Licenta_App.hdd_id.name());

			// b. get requestId and hdd_id in format: requestID---hddID

			// c. get url from resellerKey
			String onlineOrderUrls = resellerKey.getOnlineOrderUrl();

			// d. open each link (one after another)
			Vector<String> ordersUrls = UtilsNoarch.splitString(onlineOrderUrls, (char) 44);
			for (String linkProdId : ordersUrls) {

				Vector<String> shopWithLinks = UtilsNoarch.splitStringKeepStructure(linkProdId, '=',
						'\u0002');
				if (shopWithLinks.size() > 1) {
					String shopName = shopWithLinks.get(0);
					String linkWithRequestId = shopWithLinks.get(1);
					// product id may be missing
					String prodId = "";
					if (shopWithLinks.size() > 2) {
						String pId = shopWithLinks.get(2);
						if (!pId.equalsIgnoreCase('\u0002' + "")) {
							prodId = pId;
						}

					}

					// open this link only for the proper tip aplicatie

					if (shopName.equalsIgnoreCase("*") || shopName.equalsIgnoreCase(tipApplicatie)) {

						// check link to be ok
						if (!ExportUtils.correctString(linkWithRequestId)) {
							continue;
						}
						// use RId---HddID
						try {
							String finalOnlineUrl = linkWithRequestId.replace("%%rid%%",
									URLEncoder.encode(newNodeId + "---" + hddID,
											"UTF-8"));
							finalOnlineUrl = finalOnlineUrl.replace("%%pid%%", prodId);
							exportLicenseInterface.openOnlineShopUrl(finalOnlineUrl);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();

						}
					}
				} else {
					continue;
				}

			}

			System.out.println("TipApp = " + tipApplicatie);

		}

	}

	public enum RequestType {
		migrate, extend, newLicense;
	}

	public static LicenseBean composeNewLicenseBean(LicenseBeanInterface licenseBeanInterface,
			LicensingPcNameInterface licensingPcNameInterface) {
		// 1. Compose bean reference
		LicenseBean licenseBean = new LicenseBean();

		// 2. pcName <-- i.e. : PC Name
		licenseBean.setPcName(licensingPcNameInterface.getPCName(licenseBeanInterface.getHDDId()));

		// 3. bdID
		licenseBean.setBdID(licenseBeanInterface.getDBId());

		// 5. clientName
		licenseBean.setClientName(licenseBeanInterface.getClientName());

		// 6. attributes:

		// a. Common attr:
		Map<String, String> commonAttr = new HashMap<>();
		commonAttr.put(Licenta_Attr_Comune.brand.name(), licenseBeanInterface.getBrand());
		commonAttr.put(Licenta_Attr_Comune.societate.name(), licenseBeanInterface.getSocietate());
		commonAttr.put(Licenta_Attr_Comune.cui.name(), licenseBeanInterface.getCui());
		licenseBean.setCommonAttr(commonAttr);

		// b. Microsheet
		// i. pc id
		Map<String, String> attributeApp = new HashMap<>();
		attributeApp.put(Licenta_App.hdd_id.name(), licenseBeanInterface.getHDDId());

		// ii. sequence:
		attributeApp.put(Licenta_App.sequence.name(), (licenseBeanInterface.getCurrentSequence() + 1) + "");

		// iii. expiration date
		attributeApp.put(Licenta_App.data_expirare.name(),
				ExportConstants.DATE_FORMAT.format(licenseBeanInterface.getExpireDate()));

		// iv. main version
		String majorVersion = licenseBeanInterface.getMajorVersion();
		attributeApp.put(Licenta_App.main_version.name(), majorVersion);

		// v. name: the PC Name
		attributeApp.put(Licenta_App.name.name(), licensingPcNameInterface.getPCName(licenseBeanInterface.getHDDId()));

		// vi. tip aplicatie
		attributeApp.put(Licenta_App.tip_aplicatie.name(), licenseBeanInterface.getChosenApp());

		Map<String, List<Map<String, String>>> attributeGlobal = new HashMap<>();

		List<Map<String, String>> appList = new ArrayList<>();
		appList.add(attributeApp);
		attributeGlobal.put(LicenseMicrosheet.Licenta_App.name(), appList);

		// c. Modules:
		List<Map<String, String>> modulesList = new ArrayList<>();
		for (String moduleTitle : licenseBeanInterface.getChosenModules()) {
			Map<String, String> moduleAttr = new HashMap<>();
			moduleAttr.put(Licenta_Module.nume.name(), moduleTitle);
			moduleAttr.put(Licenta_Module.exclude.name(), FALSE_STRING);
			modulesList.add(moduleAttr);
		}
		attributeGlobal.put(LicenseMicrosheet.Licenta_Module.name(), modulesList);

		// d. Contact: email and mobile phone
		List<Map<String, String>> contactList = new ArrayList<>();


		Map<String, String> contactMapEmail = new HashMap<>();
		contactMapEmail.put(DateContact.tip.name(), DateContact_Tip.Email.name());
		contactMapEmail.put(DateContact.valoare.name(), licenseBeanInterface.getEmailAddress());
		contactList.add(contactMapEmail);
		
		Map<String, String> contactMapTel = new HashMap<>();
		contactMapTel.put(DateContact.tip.name(), DateContact_Tip.Tel.name());
		contactMapTel.put(DateContact.valoare.name(), licenseBeanInterface.getMobileNumber());
		contactList.add(contactMapTel);
		

		attributeGlobal.put(LicenseMicrosheet.DateContact.name(), contactList);

		licenseBean.setAttributes(attributeGlobal);
		return licenseBean;
	}

}
