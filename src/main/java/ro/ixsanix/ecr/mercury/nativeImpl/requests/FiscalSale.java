/*
 * Builds the data field of a sale registration from an item name, tax group, price, quantity and
 * an optional percent. The constructor trims the name, defaults the tax group and clamps the
 * percent; buildDataBytes then sizes a byte array from the same rules that decide which fields are
 * written, so the size and the writes must stay in step. Fields are written one after another with
 * a running index of the last filled byte.
 */
package ro.ixsanix.ecr.mercury.nativeImpl.requests;

import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.ecr.mercury.nativeImpl.CMD_ENUM;
import ro.ixsanix.ecr.mercury.nativeImpl.Request;
import ro.ixsanix.utils.Utils;

public final class FiscalSale extends Request {

    public static enum TaxGroup {

        /**
         * Each group is sent as the single ASCII byte of its letter; NON_TAXABLE is sent as a
         * space.
         */
        NON_TAXABLE(' '), A('A'), B('B'), C('C'), D('D'), E('E'), G('G');

        private byte id;

        private TaxGroup(final char id) {
            this.id = (byte) id;
        }

        public final byte getId() {
            return this.id;
        }


    }




    private String name;
    private FiscalSale.TaxGroup taxGroup;
    private double price;
    private double quantity;
    private double percent;





    public FiscalSale(String productName, double price, double quantity) {
        this(productName, price, quantity, null);
    }

    public FiscalSale(String productName, double price, double quantity, double percent) {
        this(productName, price, quantity, null, percent);
    }

    public FiscalSale(String productName, double price, double quantity, FiscalSale.TaxGroup taxGroup) {
        this(productName, price, quantity, taxGroup, 0.0d);
    }

    public FiscalSale(String productName, double price, double quantity, FiscalSale.TaxGroup taxGroup, double percent)
    {
        super(CMD_ENUM.SALE_REGISTRATION);

        // Names longer than 24 characters are cut to their first 24; a null name stays null and is
        // later sent as no name at all.
        this.name = productName == null ?
            null : ( productName.length() > 24 ? productName.substring(0, 24) : productName);


        // A null tax group becomes A.
        this.taxGroup = taxGroup == null ? TaxGroup.A : taxGroup;
        this.price = price;
        this.quantity = quantity;
        this.setPercent(percent);
    }




    public final void setPercent(final double value) {
        // Zero stays zero and is then left out of the data; other values are limited to between
        // -99.99 and 99.99, written as a float constant.
        this.percent = value == 0.0d ? 0.0d : (value > 0.0d ? Math.min( value, 99.99f) : Math.max( value, -99.99f));
    }




    /**
     * Layout is optional LF plus name, then TAB, tax group byte, price, '*', quantity, and an
     * optional ',' plus percent. Example: a 3-character name, a 4-character price string, a
     * 5-character quantity string and zero percent give 4 + 6 + 6 = 16 bytes: LF at 0, name 1 to
     * 3, TAB 4, group 5, price 6 to 9, '*' 10, quantity 11 to 15.
     */
    protected final byte[] buildDataBytes() {
        final String itemNameToTransmit = this.name == null ? "" : this.name;
        final String priceToTransmit = Utils.getString2DecimalsNoTrunc( this.price );
        final String quantityToTransmit = Utils.getString3DecimalsNoTrunc( this.quantity );
        final String percentageToTransmit = Utils.getString2DecimalsNoTrunc( this.percent );


        // Each term here matches one conditional write below; changing a field without changing
        // its term leaves bytes unwritten or overflows the array.
        final byte[] data = new byte[ (itemNameToTransmit.length() > 0 ?
            (1+itemNameToTransmit.length()) : 0)
            + (1+1+priceToTransmit.length())
            + (1+quantityToTransmit.length())
            + (this.percent == 0.0d ? 0 : (1+percentageToTransmit.length())) ];

        // Starting at -1 lets the pre-increment below write the TAB at index 0 when there is no
        // name.
        int lastFilledPosition = -1;

        if (itemNameToTransmit.length() > 0) {
            data[0] = (byte)0xA;

            BinaryUtils.copyAsciiBytes(
                    itemNameToTransmit, 0, data, 1, itemNameToTransmit.length());
            lastFilledPosition = 1 + (itemNameToTransmit.length()-1);
        }

        data[ ++lastFilledPosition ] = (byte)0x9; //tab

        data[ ++lastFilledPosition ] = this.taxGroup.getId();

        BinaryUtils.copyAsciiBytes(
                priceToTransmit, 0, data, ++lastFilledPosition, priceToTransmit.length());
        // Moving ahead by length minus one leaves the index on the last copied byte, ready for the
        // next pre-increment.
        lastFilledPosition += priceToTransmit.length()-1;

        data[ ++lastFilledPosition ] = (byte)0x2A; //*

        BinaryUtils.copyAsciiBytes(
                quantityToTransmit, 0, data, ++lastFilledPosition, quantityToTransmit.length());
        lastFilledPosition += quantityToTransmit.length()-1;



        // Same zero test as the size calculation, so the percent bytes are written only when space
        // was reserved for them.
        if (this.percent != 0.0d) {
            data[ ++lastFilledPosition] = (byte)0x2C; //,

            BinaryUtils.copyAsciiBytes(
                    percentageToTransmit, 0, data, ++lastFilledPosition, percentageToTransmit.length());
            lastFilledPosition += percentageToTransmit.length()-1;
        }

        return data;
    }




    public String toString() {
        return "\n\t\t" + this.getClass().getSimpleName() + " {" +
                " name='" + name + '\'' +
                ", taxGroup=" + taxGroup +
                ", price=" + price +
                ", quantity=" + quantity +
                ", percent=" + percent +
                " }";
    }





}
