package ro.ixsanix.utils;

/**
 * O adresa IP a masinii si numele ei.
 */
public class IpAddressBean {

    private String host;
    private String ip;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
