/*
 * Request that opens a fiscal receipt for an operator, sending operator number, password and till
 * number as comma-separated decimal text. Out-of-range operator numbers and passwords are replaced
 * by the defaults in the constructor, which keeps the operator number to one digit as
 * buildDataBytes requires.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.requests;

import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Request;

public final class OpenFiscalReceipt extends Request {

    public static final int DEFAULT_OPERATOR = 1;
    public static final int DEFAULT_PASSWORD = 0;

    /** 1 - 8 operatori disponibili pentru un terminal */
    private int opNumber;
    /** 0 - 999 999 */
    private int password;

    /**
     * The till number is always 1, so it too is one digit.
     */
    private final int tillNumber;

    public OpenFiscalReceipt(int operatorId, int operatorPassword) {
        super(CMD_ENUM.OPENING_A_FISCAL_RECEIPT);
        this.tillNumber = 1;

        // Operators outside 1 to 8 become operator 1; passwords outside 0 to 999999 become 0.
        this.opNumber = operatorId > 0 && operatorId <= 8 ? operatorId : DEFAULT_OPERATOR;
        this.password = operatorPassword >= 0 && operatorPassword <= 999999 ? operatorPassword : DEFAULT_PASSWORD;
    }

    public OpenFiscalReceipt(final int operatorId) {
        this(operatorId, DEFAULT_PASSWORD);
    }

    public OpenFiscalReceipt() {
        this(DEFAULT_OPERATOR, DEFAULT_PASSWORD);
    }


    /**
     * The first comma sits at index 1 and the till digit at index 3 plus the password length
     * because operator and till are each a single digit. Example: operator 3 and password 1234
     * give "3,1234,1", 1 + 1 + 4 + 1 + 1 = 8 bytes.
     */
    protected final byte[] buildDataBytes() {
        final String opNumberToTransmit = Integer.toString(this.opNumber);
        final String passwordToTransmit = Integer.toString(this.password);
        final String tillNumberToTransmit = Integer.toString(this.tillNumber);

        final byte[] data = new byte[  opNumberToTransmit.length() + 1 +
                passwordToTransmit.length() + 1 + 1 ];

        BinaryUtils.copyAsciiBytes(opNumberToTransmit, 0, data, 0, opNumberToTransmit.length() );
        data[1] = (byte)0x2C; // ,

        BinaryUtils.copyAsciiBytes(passwordToTransmit, 0, data, 2, passwordToTransmit.length() );
        data[2 + passwordToTransmit.length()] = (byte)0x2C; // ,

        BinaryUtils.copyAsciiBytes(tillNumberToTransmit, 0, data, 3 + passwordToTransmit.length(), tillNumberToTransmit.length() );

        return data;
    }


    public String toString() {
        return this.getClass().getSimpleName();
    }

}
