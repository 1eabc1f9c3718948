/*
 * Holds the settings for one serial port of a cash register: port name and speed from the
 * constructor, plus optional flow control, serial library, RTS, forced DTR and short-take flags
 * set later. It is Serializable, and equality and hashing use only the name and speed.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.Serializable;

public class EcrPortParams implements Serializable {
	private static final long serialVersionUID = -4542687829248006906L;
	private String name;
	private int speed;
	private Integer flowControl;
	/**
	 * Defaults apply until a setter runs: PURE_JAVA library, rts and forceDtr false, shortTake
	 * false, and flowControl null.
	 */
	private PortSettingsPureJava.SerialLibrary library = PortSettingsPureJava.SerialLibrary.PURE_JAVA;
	private boolean rts = false;
	private boolean forceDtr= false;
	private boolean shortTake;

	public EcrPortParams(String _name, int _speed) {
		this.name = _name;
		this.speed = _speed;
	}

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

	/**
	 * Two params with the same name and speed are equal even when their library, flow control,
	 * RTS, DTR or short-take settings differ.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (obj.getClass() != this.getClass())) {
			return false;
		}
		// object must be EcrPortParams at this point
		EcrPortParams pp = (EcrPortParams) obj;
		if (name.equals(pp.name) && this.speed == pp.speed) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		// A null name counts as 0, so a null name with speed 9600 hashes to 9600.
		return 31 * (name == null ? 0 : name.hashCode()) + speed;
	}

	public String toString() {
		return name + ", " + speed;
	}

	public PortSettingsPureJava.SerialLibrary getLibrary() {
		return library;
	}

	public void setLibrary(PortSettingsPureJava.SerialLibrary library) {
		this.library = library;
	}

	public boolean isRts() {
		return rts;
	}

	public void setRts(boolean rts) {
		this.rts = rts;
	}

	public Integer getFlowControl() {
		return flowControl;
	}

	public void setFlowControl(Integer flowControl) {
		this.flowControl = flowControl;
	}

	public boolean isForceDtr() {
		return forceDtr;
	}

	public void setForceDtr(boolean forceDtr) {
		this.forceDtr = forceDtr;
	}

	public boolean isShortTake() {
		return shortTake;
	}

	public void setShortTake(boolean shortTake) {
		this.shortTake = shortTake;
	}
}
