/*
 * Shows one retry-or-stop dialog when the register is missing at startup and when it stops
 * answering during work; only the red headline differs.
 */
package ro.ixsanix.ecr;

import ro.ixsanix.utils.gui.GuiUtils;

/**
 * Fara notificari driverul reincearca in tacere; cu notificari utilizatorul alege intre o noua
 * incercare si oprirea driverului.
 */
public class SerialDriverInterfaceImpl implements SerialDriverInterface {

    public int deviceNotPresent(boolean notifications) {
        return ask(notifications, "<html><font color=red size=5>Casa de marcat nu a fost detectata!</font>");
    }

    public int deviceRemoved(boolean notifications) {
        return ask(notifications, "<html><font color=red size=5>Casa de marcat este deconectata!</font>");
    }

    private int ask(boolean notifications, String text) {
        // Without notifications the answer is always 0, so the driver keeps retrying without
        // asking.
        if (!notifications) {
            return 0;
        }
        String[] options = {"Incearca din nou", "Ignora"};
        String result = EcrDialogUtils.choiseDialog(GuiUtils.currentFrame, text
            + "<br>Verificati:<font color=blue><br>1) Casa este conectata la calculator"
            + "<br>2) Casa este pornita, in modul vanzare</font></html>", "Atentie", options);
        // Only choosing "Ignora" returns 1 and stops the driver; any other result, including null,
        // gives 0 and another try.
        return options[1].equals(result) ? 1 : 0;
    }
}
