/*
 * Holds a printer reply: the data bytes and a six-byte status block, which the constructor decodes
 * into error, warning and info message lists. buildData serializes the reply back as data, a 0x04
 * separator, then status, so the inherited getBytes can frame it like any command. buildResponse
 * is a separate static factory that turns a reply payload, command code first, into a typed
 * response object tagged with a numeric type. The NAK, timeout and correctness flags are set by
 * callers.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands;

import java.util.Vector;

import ro.prinezo.drivers.datecs.gen3.noarch.Constants;
import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.dailyClosure.Raport;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.DiagnosticResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.InfoCurentReceipt;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.LastDocumentPrinted;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.ReadingDateResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.informationToHost.TaxRegistrationNumber;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.CloseNonFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.DebetingCrediting;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.others.OpenNonFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports.ItemReportResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.reports.TaxRatesDruingPeriodResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.ClosingFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.OpeningFiscalReceiptResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.SubtotalResponse;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.response.sales.TotalResponse;

public class Response extends Command {
    private byte[] data;
    private byte[] status;
    private boolean nakResponse = false;

    /**
     * True only when built from data and status, unless changed through setCorectResponse; the
     * no-argument constructor leaves it false.
     */
    private boolean corectResponse = false;
    private boolean timeout = false;
    /**
     * Each vector gathers the messages readStatus derives from the status bits; the getters return
     * these same vectors.
     */
    private Vector<Constants.ERROR_TYPE> errors = new Vector<Constants.ERROR_TYPE>();
    private Vector<Constants.ERROR_TYPE> warnings = new Vector<Constants.ERROR_TYPE>();
    private Vector<Constants.ERROR_TYPE> infos = new Vector<Constants.ERROR_TYPE>();

    public Response(byte[] data, byte[] status) {

        this.data = data;
        this.status = status;
        corectResponse = true;
        // Decoding happens once here, so the three lists reflect only the status passed in and are
        // not refreshed later.
        readStatus(status);
    }

    /**
     * Leaves data and status null, so buildData and getBytes need the other constructor.
     */
    public Response() {

    }


    @Override
    protected byte[] buildData() {

        byte[] result = new byte[data.length + 1 + status.length];
        System.arraycopy(data, 0, result, 0, data.length);
        result[data.length] = (byte) 0x04;
        // Offset result.length-6 falls directly after the 0x04 separator only when status is six
        // bytes long, the same length readStatus reads.
        System.arraycopy(status, 0, result, result.length - 6, status.length);

        return result;
    }
    /**
     * creates the response by command code
     */
    public static Object buildResponse(byte[]  success) {
        // The first byte is the command code; an empty array fails here with an
        // ArrayIndexOutOfBoundsException.
        byte command = success[0];
        byte data[]= new byte[success.length-1];
        System.arraycopy(success,1,data,0,success.length-1);
        String responseData = Utils.getStringFromAscii(data);
        // With only the code byte, split stays an empty array; otherwise the ASCII text is split
        // on commas, and String.split drops trailing empty fields, so "1,2,," gives ["1","2"].
        String[] split = new String[success.length-1];
        if(success.length>1)
        	split = responseData.split(",");
        
        // Example: byte 0x30 followed by "12,345" gives an OpeningFiscalReceiptResponse built from
        // ["12","345"] and tagged 11. Codes not listed return null, and the declared type is
        // Object, so callers must check for null and cast.
        switch (command) {
            case 0x27:
                CloseNonFiscalReceiptResponse snfr = new CloseNonFiscalReceiptResponse(split);
                snfr.setTipRaspuns(5);
                return snfr;

            case 0x26:
                OpenNonFiscalReceiptResponse faranf = new OpenNonFiscalReceiptResponse(split);
                faranf.setTipRaspuns(7);
                return faranf;
            case 0x38:
                ClosingFiscalReceiptResponse pc = new ClosingFiscalReceiptResponse(split);
                pc.setTipRaspuns(10);
                return pc;
            case 0x45:
                Raport r = new Raport(split);
                r.setTipRaspuns(1);
                return r;
            case 0x67:
                InfoCurentReceipt icr = new InfoCurentReceipt(split);
                icr.setTipRaspuns(2);
                return icr;
            case 0x30:
                OpeningFiscalReceiptResponse opr = new OpeningFiscalReceiptResponse(split);
                opr.setTipRaspuns(11);
                return opr;
            case 0x46:
                DebetingCrediting dc = new DebetingCrediting(split);
                dc.setTipRaspuns(6);
                return dc;
            case 0x71:
                LastDocumentPrinted ldp = new LastDocumentPrinted(split);
                ldp.setTipRaspuns(3);
                return ldp;
            case 0x32:
                TaxRatesDruingPeriodResponse trdp = new TaxRatesDruingPeriodResponse(split);
                trdp.setTipRaspuns(9);
                return trdp;
            case 0x33:
                SubtotalResponse st = new SubtotalResponse(split);
                st.setTipRaspuns(12);
                return st;
            case 0x3E:
                ReadingDateResponse rdr = new ReadingDateResponse(split);
                rdr.setTipRaspuns(14);
                return rdr;
            case 0x35:
                // This code alone passes the raw payload bytes instead of the comma-split fields.
                TotalResponse tr = new TotalResponse(data);
                tr.setTipRaspuns(13);
                return tr;
            case 0x63:
                TaxRegistrationNumber taxreg = new TaxRegistrationNumber(split);
                taxreg.setTipRaspuns(4);
                return taxreg;
            case 0x6F:
                ItemReportResponse itemreport = new ItemReportResponse(split);
                itemreport.setTipRaspuns(8);
                return itemreport;
            case 0x5A:
                DiagnosticResponse dr = new DiagnosticResponse(split);
                dr.setTipRaspuns(15);
                return dr;
        }

        return null;
    }

    /**
     * Utils.isOn tests one bit of a status byte, and each set bit appends one message to errors,
     * warnings or infos. Example: if byte 2 has bits 0 and 3 set, msg20_NO_PAPER goes to errors
     * and msg23_FISCAL_RECEIPT_OPEN to infos.
     */
    private void readStatus(byte[] status) {
        boolean bit0 = Utils.isOn(status[0], 0);//syntax
        boolean bit1 = Utils.isOn(status[0], 1);//invalid command
        boolean bit3 = Utils.isOn(status[0], 3);//customer display
        boolean bit5 = Utils.isOn(status[0], 5);//general error

        if (bit0)
            errors.add(Constants.ERROR_TYPE.msg00_SYNTAX_ERROR);
        if (bit1)
            errors.add(Constants.ERROR_TYPE.msg01_INVALID_COMMAND_CODE);
        if (bit3)
            warnings.add(Constants.ERROR_TYPE.msg03_CUSTOMER_DISPLAY_ERROR);
        if (bit5)
            errors.add(Constants.ERROR_TYPE.msg05_GENERAL_ERROR);

        // The bitN locals are reused, so a name does not give the bit tested: here bit0 holds bit
        // 6 of byte 1 and bit5 holds bit 0, and all three set bits count as errors.
        bit0 = Utils.isOn(status[1], 6);
        bit1 = Utils.isOn(status[1], 1);
        bit5 = Utils.isOn(status[1], 0);

        if (bit0)
            errors.add(Constants.ERROR_TYPE.msg16);
        if (bit1)
            errors.add(Constants.ERROR_TYPE.msg11_COMMAND_NOT_ALLOWED_IN_CURRENT_FISCAL_MODE);
        if (bit5)
            errors.add(Constants.ERROR_TYPE.msg10);

        bit0 = Utils.isOn(status[2], 0);
        bit1 = Utils.isOn(status[2], 2);
        bit3 = Utils.isOn(status[2], 3);
        boolean bit4 = Utils.isOn(status[2], 4);
        bit5 = Utils.isOn(status[2], 5);

        // In byte 2, bit 0 is an error, bits 2 and 4 are warnings, and bits 3 and 5 are infos.
        if (bit5)
            infos.add(Constants.ERROR_TYPE.msg25);
        if (bit4)
            warnings.add(Constants.ERROR_TYPE.msg24);

        if (bit3)
            infos.add(Constants.ERROR_TYPE.msg23_FISCAL_RECEIPT_OPEN);
        if (bit1)
            warnings.add(Constants.ERROR_TYPE.msg22);
        if (bit0)
            errors.add(Constants.ERROR_TYPE.msg20_NO_PAPER);

        bit4 = Utils.isOn(status[3], 4);
        Utils.getBinary(status[3]);

        // In byte 4, bit 4 is an error, bits 5 and 3 are warnings, and bits 2 and 1 are infos.
        bit5 = Utils.isOn(status[4], 5);
        bit4 = Utils.isOn(status[4], 4);
        bit3 = Utils.isOn(status[4], 3);
        boolean bit2 = Utils.isOn(status[4], 2);

        bit1 = Utils.isOn(status[4], 1);
        if (bit5)
            warnings.add(Constants.ERROR_TYPE.msg45);
        if (bit4)
            errors.add(Constants.ERROR_TYPE.msg44_FISCAL_MEMORY_FULL);
        if (bit3)
            warnings.add(Constants.ERROR_TYPE.msg43_FISCAL_MEMORY_NEAR_FULL);
        if (bit2)
            infos.add(Constants.ERROR_TYPE.msg42);
        if (bit1)
            infos.add(Constants.ERROR_TYPE.msg41);

        // The flagged bits of byte 5 (4, 3 and 1) are informational only.
        bit4 = Utils.isOn(status[5], 4);
        bit3 = Utils.isOn(status[5], 3);
        bit1 = Utils.isOn(status[5], 1);

        if (bit4)
            infos.add(Constants.ERROR_TYPE.msg54);
        if (bit3)
            infos.add(Constants.ERROR_TYPE.msg53);
        if (bit1)
            infos.add(Constants.ERROR_TYPE.msg51);

    }

    /**
     * Stays false until a caller sets it through setNakResponse; nothing in this class sets it.
     */
    public boolean isNakResponse() {
        return nakResponse;
    }

    public boolean isCorectResponse() {
        return corectResponse;
    }

    public void setCorectResponse(boolean corectResponse) {
        this.corectResponse = corectResponse;
    }


    /**
     * Returns the field itself, which is null for a response built with the no-argument
     * constructor.
     */
    public byte[] getData() {
        return data;
    }

    public void setNakResponse(boolean nakResponse) {
        this.nakResponse = nakResponse;
    }


    public Vector<Constants.ERROR_TYPE> getErrors() {
        return errors;
    }

    public Vector<Constants.ERROR_TYPE> getInfos() {
        return infos;
    }

    public Vector<Constants.ERROR_TYPE> getWarnings() {
        return warnings;
    }

	/**
	 * Like the NAK flag, this stays false unless a caller sets it.
	 */
	public boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}
	
	
}
