/*
 * Asks the operator to print the daily Z report on the cash register, and allows only two such
 * prompts per receipt, so the resend loop in MG1200Impl ends.
 */
package ro.ixsanix.ecr.optimus.nativeImpl;

import ro.ixsanix.ecr.EcrDialogUtils;
import ro.ixsanix.ecr.SerialDriverInterfaceImpl;
import ro.ixsanix.utils.gui.GuiUtils;

public class DriverInterface extends SerialDriverInterfaceImpl {
    private int attempts;
    private Bon lastBon;

    /**
     * Returns 0 after showing the prompt, and 1 once the same Bon has been prompted twice; a
     * different Bon resets the count. Example: bon A sets attempts to 2, prompts and leaves 1; the
     * next call prompts and leaves 0; the third call returns 1.
     */
    public int raportZ(Bon bo) {
        if (lastBon == bo) {
            if (attempts > 0) {

            } else {
                return 1;
            }
        } else {
            attempts = 2;
        }

        String msg = "<html><font color=red size=5>" +
            "Emiteti Raport Zilnic Z din casa de marcat!" +
            "</font><font color=green size=4>" +
            "<br>Apasati: '3' 'S.TOTAL' parola 'OK' 'OK' (raport casa)" +
            "<br> asteptati..." +
            "</tr><br>Apasati: '1' 'S.TOTAL' (revenire mod vanzare)" +
            "</font>";
        String[] opts = {"am facut"};

        EcrDialogUtils.choiseDialog(GuiUtils.currentFrame, msg, "Atentie", opts);

        lastBon = bo;
        attempts--;
        return 0;
    }
}
