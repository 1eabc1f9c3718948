/*
 * Holds a transmission target made of an IP, a port and a section, set either through the setters
 * or parsed from one colon-separated string.
 */
package ro.ixsanix.ecr.client;

public class LocatieTransmisie {

	private String ip;
	private Integer port;
	private String sectie;


	public LocatieTransmisie() {
	}


	/**
	 * Expects "ip:port:section". Fewer than three parts throws ArrayIndexOutOfBoundsException, and
	 * a non-numeric port throws NumberFormatException.
	 */
	public LocatieTransmisie(String s) {

		String[] st = s.split(":");
		ip = st[0];
		port = Integer.parseInt(st[1]);
		sectie = st[2];

	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSectie() {
		return sectie;
	}

	public void setSectie(String sectie) {
		this.sectie = sectie;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}
}
