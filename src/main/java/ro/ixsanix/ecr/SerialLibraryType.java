package ro.ixsanix.ecr;

import ro.ixsanix.ecr.datecs.nativeImpl.PortSettingsPureJava;

/**
 * The serial library chosen in the settings, and whether DTR is forced on. The settings store
 * the constant's name.
 */
public enum SerialLibraryType {
	PureJava(PortSettingsPureJava.SerialLibrary.PURE_JAVA, false),
	PureJava_ForceDTR(PortSettingsPureJava.SerialLibrary.PURE_JAVA, true),
	RxTx(PortSettingsPureJava.SerialLibrary.RXTX, false),
	RxTx_ForceDTR(PortSettingsPureJava.SerialLibrary.RXTX, true);

	private PortSettingsPureJava.SerialLibrary library;
	private boolean forceDtr;

	private SerialLibraryType(PortSettingsPureJava.SerialLibrary library, boolean forceDtr) {
		this.library = library;
		this.forceDtr = forceDtr;
	}

	public PortSettingsPureJava.SerialLibrary getLibrary() {
		return library;
	}

	public boolean isForceDtr() {
		return forceDtr;
	}
}
