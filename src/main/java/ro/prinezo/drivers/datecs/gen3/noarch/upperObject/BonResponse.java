package ro.prinezo.drivers.datecs.gen3.noarch.upperObject;

import java.io.Serializable;

/**
 * The register's answer to one receipt, kept on disk by the deprecated QueResponse under the
 * receipt's key.
 */
public class BonResponse implements Serializable {

	private static final long serialVersionUID = -437436069830374584L;
}
