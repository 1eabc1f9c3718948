/*
 * Exercises, without a port, the pieces the receipt session relies on: Reader, which turns bytes
 * into typed messages, and the driver's receipt queue, which lives on disk. Reader is fed a canned
 * byte stream and read with timeouts. The queue test builds the driver with a port filter that
 * matches nothing, so receipts stay queued; it then removes one through the callback and restarts
 * the driver to see what is left.
 */
package ro.ixsanix.ecr.optimus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.EcrFactory;
import ro.ixsanix.ecr.EcrPlata;
import ro.ixsanix.ecr.EcrSale;
import ro.ixsanix.ecr.optimus.nativeImpl.MessageFactory;
import ro.ixsanix.ecr.optimus.nativeImpl.Reader;
import ro.ixsanix.ecr.optimus.nativeImpl.Types;
import ro.ixsanix.utils.tricky.NonPrintedBonInterface;
import ro.prinezo.utils.noarch.Logger;

/**
 * The register itself cannot be reached here (its port needs RTS, which a pseudo-terminal refuses):
 * what the receipt session rests on, without a port.
 */
public class OptimusTest {

	@BeforeClass
	public static void log() {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log");
	}

	@Test
	public void readerTurnsRepliesIntoMessages() throws Exception {
		byte[] frame = new MessageFactory().buildComment("Multumim");
		ByteArrayOutputStream replies = new ByteArrayOutputStream();
		replies.write(new byte[] { 6, 0x15, 5, 0x40, 4 });
		replies.write(frame);
		Reader reader = new Reader(new ByteArrayInputStream(replies.toByteArray()), null);
		// The single bytes 6, 0x15, 5, 0x40 and 4 come back, in that order, as ACK, NACK, ENQUIRE,
		// ERROR and END.
		for (Types t : new Types[] { Types.ACK, Types.NACK, Types.ENQUIRE, Types.ERROR, Types.END }) {
			assertEquals(t, reader.read(100).getType());
		}
		// A whole frame comes back as one PACKED message carrying the frame's text.
		assertTrue(reader.read(100).toString().startsWith("PACKED " + new String(frame)));
		// no reply within the timeout
		assertEquals(Types.NOTHING, reader.read(50).getType());
	}

	@Test
	public void queueKeepsReceiptsOnDiskUntilDeleted() throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream("conf/ecr/optimus.Generic.properties"));
		p.setProperty("ecrPortFilters", "no-such-port");
		p.setProperty("errorNotifications", "false");
		// Removing the saved queue first makes both counts start from zero.
		new File("driver/optimus0/bons").delete();
		EcrFactory.launcherProperties.put("optimus.Generic", p);
		Generic ecr = (Generic) EcrFactory.buildEcr("optimus.Generic", false, null);
		try {
			Vector sales = new Vector();
			sales.add(new EcrSale("Paine", 2, 2.5, 2.5, 0, 1, "1", 1, "B", 9));
			EcrPlata cash = new EcrPlata();
			cash.setSuma(5);
			cash.setEcrMapping("CASH");
			Vector plati = new Vector();
			plati.add(cash);
			ecr.printBonFiscal(sales, 5, plati, null, new Vector(), "B1", 42);
			ecr.printBonFiscal(sales, 5, plati, null, new Vector(), "B2", 43);
			assertEquals(2, ecr.getNoOfBonsToPrint());
			ecr.setInter(new NonPrintedBonInterface() {
				public boolean processNonPrintedBon(int idOrder) {
					return idOrder == 42;
				}
			});
			// The callback answers true only for idOrder 42, and the count goes from 2 to 1.
			ecr.deleteNonPrintedBons();
			assertEquals(1, ecr.getNoOfBonsToPrint());
			// a new driver finds the receipt left unprinted
			ecr.startECR();
			assertEquals(1, ecr.getNoOfBonsToPrint());
		} finally {
			ecr.stopECR();
		}
	}
}
