/*
 * Abstract Swing panel base that holds permission flags for adding, modifying and managing, a
 * UserLogInterface supplied through its setter, and a display mode; subclasses implement doStuff.
 * switchMode cycles the mode 1, 2, 3, back to 1, and updateForeground then paints a tab title
 * yellow, black or red for that mode, so a caller switches first and updates after to recolor.
 */
package ro.ixsanix.utils;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Insuseste metode folosite pentru configurarea JPanel-urilor
 *
 */
public abstract class ReflectedJPanel extends JPanel
{
    public ReflectedJPanel() {
    }

    public abstract void doStuff();

    protected UserLogInterface userLogInterface;

    public void setUserLogInterface(UserLogInterface userLogInterface) {
        this.userLogInterface = userLogInterface;
    }

    /**
     * All three permission flags start as true and stay so until a setter clears them.
     */
    protected boolean canModify = true;   

    protected boolean canAdd = true;

    protected boolean canManage = true;

    /**
     * See updateForeground, pentru a sti ce culoare sa am
     */
    protected int whatToPrint = 1;

    /**
     * Trece ciclic prin modurile 1 -> 2 -> 3 -> 1
     */
    public void switchMode()
    {
        // A mode outside 1 to 3 matches no case and stays unchanged, so cycling stops there.
        switch (whatToPrint)
        {
        case 1:
            whatToPrint = 2;
            break;
        case 2:
            whatToPrint = 3;
            break;
        case 3:
            whatToPrint = 1;
            break;         
        }

    }

    /**
     * Seteaza culoarea textului tab-ului in functie de modul curent
     * @param mainTabbedPane
     * @param tabPos
     */
    public void updateForeground(JTabbedPane mainTabbedPane, int tabPos) {
        // A mode outside 1 to 3 leaves the tab color as it was; tabPos must be a valid tab index,
        // or JTabbedPane throws IndexOutOfBoundsException.
        switch (whatToPrint)
        {
        case 1:
            mainTabbedPane.setForegroundAt(tabPos, Color.YELLOW);
            break;
        case 2:
            mainTabbedPane.setForegroundAt(tabPos, Color.BLACK);
            break;
        case 3:
            mainTabbedPane.setForegroundAt(tabPos, Color.RED);
            break;       
        }       
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }



}
