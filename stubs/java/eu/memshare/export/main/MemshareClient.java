/*
 * Every call answers as a refused, empty server would: login and connection report false, saves
 * give null or FALSE, listings give null and downloads throw, without any network access.
 */
package eu.memshare.export.main;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import eu.memshare.export.dao.MemshareFile;
import eu.memshare.export.dao.MemshareNode;
import eu.memshare.export.dao.NodeFilter;
import eu.memshare.filetransfer.FileTransferStatusListener;

/**
 * Stand-in for the client of the remote licence-request server, which can't be had here.
 * It always refuses: the login fails, nothing is connected, stored or found.
 */
public class MemshareClient {

	private static final MemshareClient INSTANCE = new MemshareClient();

	public static MemshareClient getInstance() {
		return INSTANCE;
	}

	public boolean loginAndConnect(String url, String user, String password, String account) {
		return false;
	}

	public boolean connected() {
		return false;
	}

	public Long saveMemshareNode(Long parentId, String title, boolean wait) {
		return null;
	}

	public Boolean saveMemshareTags(Long nodeId, Map<String, List<String>> tags, boolean append, boolean wait) {
		return Boolean.FALSE;
	}

	public Boolean saveMemshareFile(Long nodeId, File file, FileTransferStatusListener listener, boolean wait)
			throws FileNotFoundException {
		return Boolean.FALSE;
	}

	public Boolean saveMemshareMicrosheet(Long nodeId, Map<String, List<Map<String, String>>> microsheets,
			boolean append, boolean wait) {
		return Boolean.FALSE;
	}

	public List<MemshareNode> getChildrenNodes(Long nodeId, NodeFilter filter) {
		return null;
	}

	public List<MemshareFile> getMemshareFiles(Long nodeId) {
		return null;
	}

	public void downloadMemshareFile(MemshareFile file, File target, FileTransferStatusListener listener)
			throws Exception {
		throw new Exception("Refused: no licence-request server");
	}
}
