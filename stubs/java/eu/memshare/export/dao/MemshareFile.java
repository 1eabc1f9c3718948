package eu.memshare.export.dao;

/** Stand-in (see MemshareClient): a file stored on the licence-request server. */
public class MemshareFile {
	private String name;

	public String getName() {
		return name;
	}
}
