package eu.memshare.export.dao;

import java.util.List;
import java.util.Map;

/** Stand-in (see MemshareClient): which child nodes a listing leaves out. */
public class NodeFilter {
	private Map<String, List<String>> excludeTags;

	public void setExcludeTags(Map<String, List<String>> excludeTags) {
		this.excludeTags = excludeTags;
	}
}
