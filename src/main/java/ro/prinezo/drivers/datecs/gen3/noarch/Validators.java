package ro.prinezo.drivers.datecs.gen3.noarch;

/**
 * Aceleasi verificari ca ro.ixsanix.utils.gui.Validators.
 */
public class Validators extends ro.ixsanix.utils.gui.Validators {
}
