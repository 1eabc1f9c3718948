package eu.memshare.export.dao;

/** Stand-in (see MemshareClient): a node of the licence-request server. */
public class MemshareNode {
	private Long id;
	private String title;

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
