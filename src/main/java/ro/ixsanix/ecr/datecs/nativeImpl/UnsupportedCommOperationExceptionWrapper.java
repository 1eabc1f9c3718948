/*
 * Carries an unsupported-operation failure from either serial library behind one checked exception
 * type, so callers of SerialPortWrapper need not know which library is in use.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import gnu.io.UnsupportedCommOperationException;

public class UnsupportedCommOperationExceptionWrapper extends Exception {

    private UnsupportedCommOperationException rxtxUnsupportedException;
    private purejavacomm.UnsupportedCommOperationException pureJavaUnsupportedException;

    public void setPureJavaUnsupportedException(purejavacomm.UnsupportedCommOperationException e) {
        this.pureJavaUnsupportedException = e;
    }

    public void setRxtxUnsupportedException(UnsupportedCommOperationException rxtxUnsupportedException) {
        this.rxtxUnsupportedException = rxtxUnsupportedException;
    }

    public String getMessage() {
        // The RXTX cause wins when set; otherwise the purejavacomm cause is used, so one of the
        // setters must have been called or this throws NullPointerException.
        if (this.rxtxUnsupportedException !=  null) {
            return this.rxtxUnsupportedException.getMessage();
        }
        return this.pureJavaUnsupportedException.getMessage();
    }

    public void printStackTrace() {
        if (this.rxtxUnsupportedException !=  null) {
            this.rxtxUnsupportedException.printStackTrace();
            return;
        }
        this.pureJavaUnsupportedException.printStackTrace();
    }
}
