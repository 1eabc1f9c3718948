/*
 * Handles cash register events for one register id: not detected, removed, reconnected, and a
 * product that failed to print. The three connection callbacks report the state to the EcrLogic
 * singleton. When errorNotifications is on, they then show a Romanian HTML dialog on
 * GuiUtils.currentFrame. The int results are codes the caller acts on.
 */
package ro.ixsanix.ecr;

import java.io.IOException;

import ro.ixsanix.ecr.datecs.nativeImpl.Product;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Logger;

@SuppressWarnings("WeakerAccess")
public class EcrInterfaceImpl implements EcrInterface {

  private int    ecrId;
  /**
   * Defaults to false. While false, no dialog appears: ecrNotPresent and ecrRemoved return 0, and
   * failedPrint writes to errors.txt and returns 1.
   */
  private boolean errorNotifications;

  public EcrInterfaceImpl(int ecrId) {
    this.ecrId = ecrId;
  }

  @Override
  public boolean isErrorNotifications() {
    return errorNotifications;
  }

  @Override
  public void setErrorNotifications(boolean errorNotifications) {
    this.errorNotifications = errorNotifications;
  }

  @Override
  public int ecrNotPresent() {
    // A NullPointerException while updating EcrLogic is only logged, so the notification below
    // still runs.
    try {
      EcrLogic.getInstance().ecrConnected(false);
    } catch (NullPointerException npe) {
       Logger.logException(this, npe);
    }
    if (errorNotifications) {
      String text = "<html><font color=red size=5>Casa cu id-ul " + ecrId
         + " nu a fost detectata!</font><br>Verificati:" +
              "<font color=blue><br>1) Casa este conectata la calculator<br>2) Casa este in modul vanzare<br>3) Scoateti Z (golire)</font></html>";
      // showErrorDialog marks the register disconnected again and returns 0.
      return showErrorDialog(text);
    }
    return 0;
  }

  // Returns 0 to reprint, 2 to continue without the product, 1 to cancel the whole receipt
  @Override
  public int failedPrint(Product product) {
    String text = "<html><font color=red size=4>Produsul </font><font color=blue>"+product+"</font><font color=red size=4> nu a fost tiparit.</font>" +
      "<br>Cauze posibile:" +
      "<br>1) format incorect" +
      "<br>2) Z nu a fost scos</html>";
    if (errorNotifications) {
      String[] options = new String[] {"Retipareste produs", "Continua fara acest produs", "Anuleaza intregul bon"};
      String result = null;
      if ((result = EcrDialogUtils.choiseDialog(GuiUtils.currentFrame, text, "Atentie", options)) != null) {
        if (result.equals(options[0])) {
          return 0;
        } else if (result.equals(options[1])) {
          return 2;
        } else if (result.equals(options[2])) {
          return 1;
        }
      }
      // Reached when the dialog is closed without a matching choice; this is treated as reprint.
      return 0;
    } else {
      // With no one to ask, the message goes to errors.txt and the whole receipt is cancelled; a
      // failed write is only logged and 1 is still returned.
      try {
        FileUtils.writeTextToFile("errors.txt", text);
      } catch (IOException e) {
          Logger.logException(this, e);
      }
      return 1;
    }
  }

  @Override
  public int ecrRemoved() {
    try {
      EcrLogic.getInstance().ecrConnected(false);
    } catch (NullPointerException npe) {
         Logger.logException(this, npe);
    }
    String text = "<html><font color=red size=5>Casa este deconectata!</font><br>Verificati:<font color=blue><br>1) Casa este conectata la calculator<br>2) Casa este in modul vanzare<br>3) Scoateti Z (golire)</font></html>";
    if (errorNotifications) {
      return showErrorDialog(text);
    } else {
      return 0;
    }
  }

  /**
   * Returns 0 however the dialog ends, the same code as when notifications are off.
   */
  private int showErrorDialog(String text) {
    try {
      EcrLogic.getInstance().ecrConnected(false);
    } catch (NullPointerException npe) {
       Logger.logException(this, npe);
    }
    if (errorNotifications) {
      String[] options = new String[] {"Incearca din nou"};
      EcrDialogUtils.choiseDialog(GuiUtils.currentFrame, text, "Atentie", options);
      return 0;
    } else {
      return 0;
    }
  }

  @Override
  public void ecrConnected() {
    try {
      EcrLogic.getInstance().ecrConnected(true);
    } catch (NullPointerException npe) {
         Logger.logException(this, npe);
    }
  }

}
