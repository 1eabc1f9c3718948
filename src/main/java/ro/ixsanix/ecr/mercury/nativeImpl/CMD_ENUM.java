/*
 * Maps each command the driver sends to its one-byte code, which Request.buildData writes right
 * after SEQ in the frame.
 */
package ro.ixsanix.ecr.mercury.nativeImpl;

/**
 * Comenzile casei, cu codul trimis in cadru dupa SEQ.
 */
public enum CMD_ENUM {
    OPENING_A_NON_FISCAL_RECEIPT(0x26), CLOSING_A_NON_FISCAL_RECEIPT(0x27), PRINTING_OF_NON_FISCAL_TEXT(0x2A),
    OPENING_A_FISCAL_RECEIPT(0x30), SALE_REGISTRATION(0x31), SUBTOTAL(0x33), PAYMENT(0x35),
    FISCAL_TEXT_PRINTING(0x36), CLOSING_A_FISCAL_RECEIPT(0x38), DATE_AND_TIME_SETTING(0x3D),
    DATE_AND_TIME_OF_THE_ECR(0x3E), DAILY_REPORT_AND_PERIODIC_REPORT(0x45), FISCAL_RECEIPT_STATUS(0x4C);

    private byte code;

    private CMD_ENUM(int code) {
        // The byte cast keeps each value unchanged, since every listed code is below 0x80.
        this.code = (byte) code;
    }

    public final byte getCode() {
        return this.code;
    }
}
