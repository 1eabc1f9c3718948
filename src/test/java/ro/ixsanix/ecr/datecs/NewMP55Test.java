package ro.ixsanix.ecr.datecs;

import static org.junit.Assert.assertEquals;

import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import ro.ixsanix.ecr.AbstractCashRegister;
import ro.ixsanix.ecr.EcrFactory;
import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.datecs.nativeImpl.Bon;
import ro.ixsanix.ecr.datecs.nativeImpl.MP55Impl;
import ro.ixsanix.ecr.datecs.nativeImpl.MessageTypes;
import ro.ixsanix.ecr.datecs.nativeImpl.PersistentList;
import ro.ixsanix.ecr.datecs.nativeImpl.Product;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.drivers.datecs.gen3.noarch.QueBoonAbstract;

/**
 * datecs.NewMP55 as the window builds it. No register is on this machine: the port named does not
 * exist, so the driver's thread gives up and the receipts wait in its persistent queue; the feedback
 * of a receipt the register printed earlier waits in its persistent feedback list.
 */
public class NewMP55Test {

	@BeforeClass
	public static void start() {
		Logger.getInstance(Logger.DEBUGVERBOSE, "ecr.log"); // as the program's starts do
		GuiUtils.daemon = true; // messages are printed, not shown in dialogs
	}

	private static final String QUEUE = "_datecs_gen1_persistent_product_list";
	private static final String FEEDBACK = "_datecs_gen1_persistent_feedback_list";

	@Test
	public void feedbackAndReceiptCopyGoThroughTheDriver() {
		new QueBoonAbstract(QUEUE).removeAllBon();
		PersistentList printed = new PersistentList(FEEDBACK);
		printed.clear();
		Bon bon = new Bon(new Vector<Product>(), 12, "u12");
		bon.setCasaZ("3");
		bon.setCasaBon("45");
		bon.setCasaExplain(MP55Impl.CASA_EXPLAIN_MESSAGES.BON_SELLED_NORMALLY);
		printed.addBon(bon);

		Properties conf = new Properties();
		conf.setProperty("ecrPort", "/dev/noSuchPort");
		conf.setProperty("errorNotifications", "false");
		conf.setProperty("ECR_TYPE", "Datecs_MP55_B");
		EcrFactory.launcherProperties.put("datecs.NewMP55", conf);
		AbstractCashRegister ecr = EcrLogic.getInstance(new String[] {"-ecrType", "datecs.NewMP55"}, true, null).getEcr();

		assertEquals("u12|3|45|BON_SELLED_NORMALLY", ecr.getFeedbackByIdentifier("u12"));
		ecr.clearFeedbackFile();
		assertEquals("u12|NOT_FOUND", ecr.getFeedbackByIdentifier("u12"));

		ecr.copieBon();
		QueBoonAbstract queue = new QueBoonAbstract(QUEUE);
		assertEquals(1, queue.getQueBoonSize());
		Vector<Product> products = ((Bon) queue.getBon()).getProducts();
		assertEquals(1, products.size());
		assertEquals(MessageTypes.COPIE, products.get(0).getItemType());
	}
}
