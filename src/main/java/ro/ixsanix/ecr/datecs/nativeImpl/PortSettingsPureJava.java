/*
 * Mutable holder of serial port settings with defaults of 8 data bits, 1 stop bit, parity 0, RTS
 * off and port type 1; name starts null and speed 0 until set. The library choice is held in
 * serialLibraryType, which is null until set. Apart from plain accessors there is only toString.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

public class PortSettingsPureJava {

    protected int     dataBits =  8;
    private String    name;
    private int     speed;

    protected int     portType =    1;
    protected int     stopBits =  1;
    protected int     pariry =    0;
    protected boolean RTS = false;
	/**
	 * Public and also exposed through accessors, so it can be changed either way.
	 */
	public SerialLibrary serialLibraryType;
	
	/**
	 * The two serial libraries a port can be opened with.
	 */
	public static enum SerialLibrary{ PURE_JAVA, RXTX }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPortType() {
        return portType;
    }

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public int getDataBits() {
        return dataBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public int getPariry() {
        return pariry;
    }

    public void setPariry(int pariry) {
        this.pariry = pariry;
    }
    
    public boolean isRTS() {
        return RTS;
    }

    public void setRTS(boolean RTS) {
        this.RTS = RTS;
    }

    /**
     * Prints every setting except serialLibraryType.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PortSettingsPureJava");
        sb.append("{dataBits=").append(dataBits);
        sb.append(", name='").append(name).append('\'');
        sb.append(", speed=").append(speed);
        sb.append(", portType=").append(portType);
        sb.append(", stopBits=").append(stopBits);
        sb.append(", pariry=").append(pariry);
        sb.append(", RTS=").append(RTS);
        sb.append('}');
        return sb.toString();
    }

	public SerialLibrary getSerialLibraryType() {
		return serialLibraryType;
	}

	public void setSerialLibraryType(SerialLibrary serialLibraryType) {
		this.serialLibraryType = serialLibraryType;
	}
}
