/*
 * Manual test entry point: main reads two serialized Vector<Bon> files in turn and prints each
 * bon's commands along with the sum of price times quantity over its Sale commands. It then
 * requests a verbose debug logger and constructs a Dp25SerialImpl on "ttyS" at 9600 with an
 * anonymous UserNotifiyInterface. That notifier shows messages in an error dialog and questions in
 * a confirmation dialog on GuiUtils.currentFrame, and ends the process after a simulated bon.
 * testRaportX and testRaportZ each prepare a report through the given ProtocolThread and pass it
 * to printAuxiliaryBon.
 */
package ro.ixsanix.ecr.datecsgen3;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.prinezo.drivers.datecs.gen3.noarch.Bon;
import ro.prinezo.drivers.datecs.gen3.noarch.ProtocolThread;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Sale;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.request.sales.Total;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class TestDp25 {

    public static final void main(String[] args) {

        // One variable holds both streams; the finally block closes whichever was opened last, so
        // the second stream, which is not closed inline, is released there.
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream("_datecs_gen3_persistent_product_list_client"));
            // The unchecked cast needs the file to hold a serialized Vector of Bon; any failure
            // here is logged by the catch block, and the second file is then never read.
            Vector<Bon> vb = (Vector<Bon>) ois.readObject();
            ois.close();
            for (Bon bon : vb) {
                double total = 0;
                System.out.println("\n\n ----------------" + bon + "\n---------------------\n");
                Vector<Command> vc = bon.getBonVector();
                for (Command command : vc) {
                    System.out.println(command);
                    if (command instanceof Sale) {
                        Sale sale = (Sale) command;
                        total += sale.getPrice() * sale.getQuantity();
                    }
                    // Total commands only print a marker and add nothing to the sum.
                    if (command instanceof Total) {
                        System.out.println("total !");
                    }
                }
                System.out.println("TOTAL SALES : " + total);
            }
            System.out.println("client: " + vb);

            // Same dump as above, this time for the second file.
            ois = new ObjectInputStream(new FileInputStream("_datecs_gen3_persistent_product_list_noi"));
            vb = (Vector<Bon>) ois.readObject();
            for (Bon bon : vb) {
                double total = 0;
                System.out.println("\n\n ----------------" + bon + "\n---------------------\n");
                Vector<Command> vc = bon.getBonVector();
                for (Command command : vc) {
                    System.out.println(command);
                    if (command instanceof Sale) {
                        Sale sale = (Sale) command;
                        total += sale.getPrice() * sale.getQuantity();
                    }
                    if (command instanceof Total) {
                        System.out.println("total !");
                    }
                }
                System.out.println("TOTAL SALES : " + total);
            }
            System.out.println("noi: " + vb);

        }
        catch (Exception e) {
            Logger.logException(TestDp25.class, e);
        }
        finally {
            IOUtils.closeQuietly(ois);
        }

        // The logger is set up before the driver is constructed, at DEBUGVERBOSE level with
        // dp25_testing.log as its file.
        Logger.getInstance(Logger.DEBUGVERBOSE, "dp25_testing.log");
        new Dp25SerialImpl("ttyS", 9600, new UserNotifiyInterface() {
            @Override
            public void showTextToUserAndWait(String message) {
                DialogUtils.errorDialog(GuiUtils.currentFrame, message, LangRoAll.atentie);
            }

            @Override
            public void bonFinished(int billNumber, int fiscalMemoryNumber, int signedDigitalLicense, String date, int invoiceNumber, boolean simulate) {
                System.out.println("bon printed : " + billNumber);
                // Only a simulated bon ends the process; a real one just prints its bill number.
                if (simulate) {
                    UtilsNoarch.systemExit();
                }
            }

            @Override
            public boolean askTextToUserAndWait(String message) {
                return DialogUtils.confirmDialog(GuiUtils.currentFrame, message, LangRoAll.confirmare);
            }
        }, 1);
    }

    public static void testRaportX(ProtocolThread protocol) {
        protocol.printAuxiliaryBon(protocol.prepareRaportX());
    }

    public static void testRaportZ(ProtocolThread protocol) {

        protocol.printAuxiliaryBon(protocol.prepareRaportZ());
        return;
    }
}
