package ro.ixsanix.utils;

/**
 * Jurnalul actiunilor utilizatorului, dat panourilor prin ReflectedJPanel.setUserLogInterface.
 */
public interface UserLogInterface {
}
