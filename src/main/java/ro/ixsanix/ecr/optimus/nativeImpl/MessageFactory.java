/*
 * Builds the frames sent to the cash register, and Message objects for control replies. Each built
 * frame is 69 bytes filled with spaces: STX, then 'D' 'q' and one command character, then fields
 * whose digits are written without the decimal point and right-aligned, then ETX at index 64, then
 * four hex characters from setCrc. Every build call reuses one Checksum16, so calls on one
 * instance must not overlap.
 */
package ro.ixsanix.ecr.optimus.nativeImpl;

import java.util.Arrays;
import java.util.Vector;

import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.utils.Utils;

public class MessageFactory {
    public static final byte STX = (byte)0x02;
    public static final byte ETX = (byte)0x03;
    public static final byte EOT = (byte)0x04;
    public static final byte ENQ = (byte)0x05;
    public static final byte NAK = (byte)0x15;
    public static final byte ACK = (byte)0x06;
    public static final byte ERROR = (byte)0x40;

    /**
     * A prebuilt frame that newReceipt sends as is after each ENQ; unlike the built frames, it
     * never passes through setCrc.
     */
    public static byte[] START = { STX, ((byte)0x53), ((byte)0x71), ((byte)0x31),
                                   ((byte)0x30), ((byte)0x30), ((byte)0x30), ((byte)0x30),
                                   ((byte)0x30), ((byte)0x30), ((byte)0x30), ((byte)0x30),
                                   ((byte)0x30), ((byte)0x30), ((byte)0x30), ((byte)0x30),
                                   ((byte)0x30), ((byte)0x30), ((byte)0x30), ((byte)0x30),
                                   ((byte)0x30), ((byte)0x30), ((byte)0x30), ((byte)0x30),
                                   ((byte)0x30), ((byte)0x30), ((byte)0x30), ((byte)0x30),
                                   ((byte)0x30), ((byte)0x30), ((byte)0x30), ((byte)0x30),
                                   ((byte)0x30), ((byte)0x30), ((byte)0x30), ((byte)0x30),
                                   ((byte)0x30), ((byte)0x30), ((byte)0x30), ((byte)0x30),
                                   ETX, ((byte)0x30), ((byte)0x30), ((byte)0x36),
                                   ((byte)0x44) };

    private Checksum16 checksum = new Checksum16();

    /**
     * Layout: name bytes start at index 4 (at most 18), codTva goes at index 22, and price,
     * quantity and value end just before indexes 33, 43 and 53. Example: if price formats as
     * "2.50", the dot is removed and "250" fills indexes 30 to 32.
     */
    public byte[] buildSale(String name, double price, double qty,
                            char codTva, double value) {
        byte[] ret = new byte[69];
        Arrays.fill(ret, (byte) 0x20);

        ret[0] = STX;
        ret[1] = 'D';
        ret[2] = 'q';
        ret[3] = '1';
        // Cutting to 18 characters first keeps the loop in bytesWithin short; multi-byte
        // characters may still be trimmed there.
        if (name.length() > 18) {
            name = name.substring(0, 18);
        }

        byte[] nameBytes = bytesWithin(name, 18);
        // Copies the encoded bytes of whole characters, at most 18 bytes.
        System.arraycopy(nameBytes, 0, ret, 4, nameBytes.length);

        // The char is narrowed to a single byte.
        ret[22] = (byte) codTva;

        String priceStr = Utils.getString2DecimalsNoTrunc(price).replace(".","");
        nameBytes = priceStr.getBytes();
        // Starting the copy at 33 minus the length right-aligns the digits against that column;
        // the other numeric fields do the same.
        System.arraycopy(nameBytes, 0, ret, 33 - nameBytes.length,
                         nameBytes.length);

        String qtyStr = Utils.getString3DecimalsNoTrunc(qty).replace(".","");
        nameBytes = qtyStr.getBytes();
        System.arraycopy(nameBytes, 0, ret, 43 - nameBytes.length,
                         nameBytes.length);

        String valStr = Utils.getString2DecimalsNoTrunc(value).replace(".","");
        nameBytes = valStr.getBytes();
        System.arraycopy(nameBytes, 0, ret, 53 - nameBytes.length,
                         nameBytes.length);

        ret[64] = ETX;

        setCrc(ret);
        return ret;
    }

    /**
     * Sums the payments per type, with CC going to the credit-card slot and CARD to the last slot.
     * A null or empty vector leaves every sum at zero, so the top-up below pays the whole total in
     * cash.
     */
    public byte[] buildTotal(double valTotal, Vector payments) {
        double valueCash = 0, cashredeg = 0, valueCard = 0, valueCheck =
            0, valueVoucher = 0;

        if (payments != null && payments.size() > 0) {
            for (int i = 0; i < payments.size(); i++) {
                Payment payment = (Payment) payments.get(i);
                Payment.TYPE type = payment.getType();
                double value = payment.getValue();

                if (type == Payment.TYPE.CASH) {
                    valueCash += value;
                } else if (type == Payment.TYPE.CHECK) {
                    valueCheck += value;
                } else if (type == Payment.TYPE.CC) {
                    cashredeg += value;
                } else if (type == Payment.TYPE.COUPON) {
                    valueVoucher += value;
                } else if (type == Payment.TYPE.CARD) {
                    valueCard += value;
                }
            }
        }

        return buildTotal(valTotal, valueCash, valueCheck, cashredeg,
                          valueVoucher, valueCard);
    }

    public byte[] buildTotal(double valTotal, double valueCash,
                             double valueCheck, double valueCreditCard,
                             double valueVoucher, double valueCard) {
        // Cash is raised by any shortfall. Example: total 50 with card 30 gives cash 20.
        // Overpayment is left as given.
        if (valTotal>valueCash+valueCheck+valueCreditCard+valueVoucher+valueCard) {
            valueCash += valTotal-valueCash-valueCheck-valueCreditCard-valueVoucher-valueCard;
        }

        byte[] ret = new byte[69];
        Arrays.fill(ret, (byte) 0x20);

        ret[0] = STX;
        ret[1] = 'D';
        ret[2] = 'q';
        ret[3] = '4';
        // Total ends before index 14, then cash before 24, check before 34, credit card before 44,
        // voucher before 54 and card before 64.
        String valTotalStr = Utils.getString2DecimalsNoTrunc(valTotal).replace(".","");
        byte[] nameBytes = valTotalStr.getBytes();
        System.arraycopy(nameBytes, 0, ret, 14 - nameBytes.length,
                         nameBytes.length);

        // Cash is always written, even when zero; the other amounts only when they are positive.
        String valCashStr = Utils.getString2DecimalsNoTrunc(valueCash).replace(".","");
        nameBytes = valCashStr.getBytes();
        System.arraycopy(nameBytes, 0, ret, 24 - nameBytes.length,
                         nameBytes.length);

        if (valueCheck>0) {
            String valCheckStr = Utils.getString2DecimalsNoTrunc(valueCheck).replace(".","");
            nameBytes = valCheckStr.getBytes();
            System.arraycopy(nameBytes, 0, ret, 34 - nameBytes.length,
                             nameBytes.length);
        }
        if (valueCreditCard>0) {
            String valCardStr = Utils.getString2DecimalsNoTrunc(valueCreditCard).replace(".","");
            nameBytes = valCardStr.getBytes();
            System.arraycopy(nameBytes, 0, ret, 44 - nameBytes.length,
                             nameBytes.length);
        }

        if (valueVoucher>0) {
            String valStr = Utils.getString2DecimalsNoTrunc(valueVoucher).replace(".","");
            nameBytes = valStr.getBytes();
            System.arraycopy(nameBytes, 0, ret, 54 - nameBytes.length,
                             nameBytes.length);
        }

        if (valueCard>0) {
            String valStr = Utils.getString2DecimalsNoTrunc(valueCard).replace(".","");
            nameBytes = valStr.getBytes();
            System.arraycopy(nameBytes, 0, ret, 64 - nameBytes.length,
                             nameBytes.length);
        }


        ret[64] = ETX;

        setCrc(ret);
        return ret;
    }

    /**
     * Carries no data fields; newReceipt sends it before the sales and during error recovery.
     */
    public byte[] buildAnulare() {
        byte[] ret = new byte[69];
        Arrays.fill(ret, (byte) 0x20);

        ret[0] = STX;
        ret[1] = 'D';
        ret[2] = 'q';
        ret[3] = '3';

        ret[64] = ETX;

        setCrc(ret);
        return ret;
    }

    /**
     * The four adjustment builders share one layout, a percentage ending before index 14, and
     * differ only in the command character; discounts are passed as positive numbers.
     */
    public byte[] buildAdaos(double adaos) {
        byte[] ret = new byte[69];
        Arrays.fill(ret, (byte) 0x20);

        ret[0] = STX;
        ret[1] = 'D';
        ret[2] = 'q';
        ret[3] = '9';
        String adaosStr = Utils.getString2DecimalsNoTrunc(adaos).replace(".","");
        byte[] nameBytes = adaosStr.getBytes();
        System.arraycopy(nameBytes, 0, ret, 14 - nameBytes.length,
                         nameBytes.length);


        ret[64] = ETX;

        setCrc(ret);
        return ret;
    }

    public byte[] buildAdaosTotal(double adaos) {
        byte[] ret = new byte[69];
        Arrays.fill(ret, (byte) 0x20);

        ret[0] = STX;
        ret[1] = 'D';
        ret[2] = 'q';
        ret[3] = 'A';
        String adaosStr = Utils.getString2DecimalsNoTrunc(adaos).replace(".","");
        byte[] nameBytes = adaosStr.getBytes();
        System.arraycopy(nameBytes, 0, ret, 14 - nameBytes.length,
                         nameBytes.length);


        ret[64] = ETX;

        setCrc(ret);
        return ret;
    }

    public byte[] buildDiscount(double adaos) {
        byte[] ret = new byte[69];
        Arrays.fill(ret, (byte) 0x20);

        ret[0] = STX;
        ret[1] = 'D';
        ret[2] = 'q';
        ret[3] = '5';
        String adaosStr = Utils.getString2DecimalsNoTrunc(adaos).replace(".","");
        byte[] nameBytes = adaosStr.getBytes();
        System.arraycopy(nameBytes, 0, ret, 14 - nameBytes.length,
                         nameBytes.length);


        ret[64] = ETX;

        setCrc(ret);
        return ret;
    }

    public byte[] buildDiscountTotal(double adaos) {
        byte[] ret = new byte[69];
        Arrays.fill(ret, (byte) 0x20);

        ret[0] = STX;
        ret[1] = 'D';
        ret[2] = 'q';
        ret[3] = '6';
        String adaosStr = Utils.getString2DecimalsNoTrunc(adaos).replace(".","");
        byte[] nameBytes = adaosStr.getBytes();
        System.arraycopy(nameBytes, 0, ret, 14 - nameBytes.length,
                         nameBytes.length);


        ret[64] = ETX;

        setCrc(ret);
        return ret;
    }


    /**
     * The encoded bytes of the longest start of text, in whole characters, that fits in maxBytes.
     */
    private static byte[] bytesWithin(String text, int maxBytes) {
        // Drops one character at a time and re-encodes with the platform default charset until the
        // result fits; an empty string gives an empty array.
        byte[] bytes = text.getBytes();
        while (bytes.length > maxBytes) {
            text = text.substring(0, text.length() - 1);
            bytes = text.getBytes();
        }
        return bytes;
    }

    /**
     * The text fills indexes 4 to 21 like a sale name; there are no other fields.
     */
    public byte[] buildComment(String comment) {
        byte[] ret = new byte[69];
        Arrays.fill(ret, (byte) 0x20);

        ret[0] = STX;
        ret[1] = 'D';
        ret[2] = 'q';
        ret[3] = 'E';
        if (comment.length() > 18) {
            comment = comment.substring(0, 18);
        }

        byte[] nameBytes = bytesWithin(comment, 18);
        System.arraycopy(nameBytes, 0, ret, 4, nameBytes.length);

        ret[64] = ETX;

        setCrc(ret);
        return ret;
    }


    /**
     * Must run last, once every field is in place, because any later change to the frame would not
     * be covered by the checksum.
     */
    public void setCrc(byte[] ret) {
        checksum.reset();
        // Offset 1 skips STX; length ret.length-3 is passed to Checksum16.
        checksum.update(ret, 1, ret.length-3);
        byte[] crc = checksum.getBytes();

        // Each of the two checksum bytes becomes two hex characters in the last four slots.
        ret[ret.length - 4] = (byte) BinaryUtils.firstHexDigitAsString(crc[0]).
            charAt(0);
        ret[ret.length - 3] = (byte) BinaryUtils.secondHexDigitAsString(crc[0]).
            charAt(0);
        ret[ret.length - 2] = (byte) BinaryUtils.firstHexDigitAsString(crc[1]).
            charAt(0);
        ret[ret.length - 1] = (byte) BinaryUtils.secondHexDigitAsString(crc[1]).
            charAt(0);
    }

    /**
     * Build Message objects by type; only buildPacked attaches data.
     */
    public static Message buildAck() {
        Message type = new Message();
        type.setType(Types.ACK);
        return type;
    }

    public static Message buildNack() {
        Message type = new Message();
        type.setType(Types.NACK);
        return type;
    }

    public static Message buildTransmisionEnd() {
        Message type = new Message();
        type.setType(Types.END);
        return type;
    }

    public static Message buildError() {
        Message type = new Message();
        type.setType(Types.ERROR);
        return type;
    }

    public static Message buildEnquire() {
        Message type = new Message();
        type.setType(Types.ENQUIRE);
        return type;
    }

    public static Message buildPacked(byte[] buf) {
        Message type = new Message();
        type.setType(Types.PACKED);
        type.setData(buf);
        return type;
    }
}
