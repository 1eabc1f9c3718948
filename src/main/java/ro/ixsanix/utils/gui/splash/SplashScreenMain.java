package ro.ixsanix.utils.gui.splash;

import javax.swing.JWindow;

/**
 * Fereastra de pornire; dialogurile o inchid (stop) ca sa nu le acopere.
 */
public class SplashScreenMain extends JWindow {

    private static SplashScreenMain instance;

    /**
     * null cat timp nu este afisata
     */
    public static SplashScreenMain getInstance() {
        return instance;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            instance = this;
        }
    }

    public void stop() {
        setVisible(false);
        dispose();
        instance = null;
    }
}
