package ro.ixsanix.ecr.datecs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrFactory;
import ro.ixsanix.ecr.EcrFeedbackInterface;
import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.datecs.nativeImpl.Bon;
import ro.ixsanix.ecr.datecs.nativeImpl.MP55Impl;
import ro.ixsanix.ecr.datecs.nativeImpl.PortSettingsPureJava;
import ro.ixsanix.ecr.datecs.nativeImpl.Product;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.prinezo.utils.noarch.Logger;

/**
 * datecs.Generic as the command line builds it. No register is on this machine: the port filter
 * matches no port, so the driver keeps looking and the receipt waits in its queue.
 */
public class GenericTest {

	@BeforeClass
	public static void start() {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log"); // as the program's starts do
		GuiUtils.daemon = true; // messages are printed, not shown in dialogs
	}

	@Test
	public void nativeTextFromTheCommandLineReachesTheRegisterQueue() {
		Properties conf = new Properties();
		conf.setProperty("ecrPortFilters", "noSuchPort");
		conf.setProperty("errorNotifications", "false");
		conf.setProperty("ecrDirectory", "out/test-datecs.Generic");
		EcrFactory.launcherProperties.put("datecs.Generic", conf);
		AbstractCashRegister ecr = EcrLogic.getInstance(new String[] {"-ecrType", "datecs.Generic"}, true, null).getEcr();
		try {
			int queued = ecr.getNoOfBonsToPrint();
			// as EcrMain -nativefile, EcrLogic's folder watch and the web servlet hand it on
			ecr.processBonFiscal("S,1,______,_,__;PAINE;2.50;2;1;1;0;\nT,1,______,_,__;\n", "u1", -1, null, null, null, null);
			assertEquals(queued + 1, ecr.getNoOfBonsToPrint());
		} finally {
			ecr.stopECR();
		}
	}

	@Test
	public void listenersGetTheReceiptNumberBeforeZ() {
		final int[] got = new int[3];
		Vector<EcrFeedbackInterface> listeners = new Vector<EcrFeedbackInterface>();
		listeners.add(new EcrFeedbackInterface() {
			public void bonFinished(int idOrder, int nrBon, int nrZ, int ecrId, MP55Impl.CASA_EXPLAIN_MESSAGES explain,
					String identifier, boolean printed) {
				got[0] = idOrder;
				got[1] = nrBon;
				got[2] = nrZ;
			}
		});
		MP55Impl casa = new MP55Impl(new Vector(), 0, listeners, false, PortSettingsPureJava.SerialLibrary.PURE_JAVA);
		// MP55Impl.recordBon hands on the register's receipt number, then its Z number
		casa.notifyListeners(MP55Impl.CASA_EXPLAIN_MESSAGES.BON_SELLED_NORMALLY, new Bon(new Vector<Product>(), 7, "u7"), 45, 3, true);
		assertArrayEquals(new int[] {7, 45, 3}, got);
	}
}
