package ro.ixsanix.utils.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;

/**
 * Dialog modal care se poate pozitiona fata de ecran: setVisible(true) se intoarce abia dupa
 * inchidere.
 */
public class CenteredJDialog extends JDialog {

    public CenteredJDialog(String title) {
        super(GuiUtils.currentFrame, title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Pune dialogul la (latimeEcran - latime) / xDivider, (inaltimeEcran - inaltime) / yDivider;
     * cu 2.0, 2.0 il centreaza.
     */
    public void center(double xDivider, double yDivider) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getSize();
        setLocation((int) ((screen.width - size.width) / xDivider), (int) ((screen.height - size.height) / yDivider));
    }
}
