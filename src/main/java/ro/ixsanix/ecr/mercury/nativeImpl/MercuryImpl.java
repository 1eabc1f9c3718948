package ro.ixsanix.ecr.mercury.nativeImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import purejavacomm.SerialPort;

import ro.ixsanix.ecr.EcrClosedException;
import ro.ixsanix.ecr.EcrReceipt;
import ro.ixsanix.ecr.SerialEcr;
import ro.ixsanix.ecr.SerialReader;
import ro.ixsanix.ecr.SerialReaderImplSingleThread;
import ro.ixsanix.ecr.SerialWriter;
import ro.ixsanix.ecr.mercury.nativeImpl.bons.MercuryFiscalReceiptImpl;
import ro.ixsanix.ecr.mercury.nativeImpl.bons.MercuryNonFiscalReceipt;
import ro.ixsanix.ecr.mercury.nativeImpl.bons.MercuryReport;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.DailyReport;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.OpenFiscalReceipt;
import ro.ixsanix.ecr.mercury.nativeImpl.requests.Payment;
import ro.ixsanix.ecr.mercury.nativeImpl.responses.ResponseCloseFiscalReceipt;
import ro.ixsanix.ecr.mercury.nativeImpl.responses.ResponseDateAndTimeOfTheEcr;
import ro.ixsanix.ecr.mercury.nativeImpl.responses.ResponseFiscalReceiptStatus;
import ro.ixsanix.ecr.mercury.nativeImpl.responses.ResponseOpenFiscalReceipt;
import ro.ixsanix.ecr.mercury.nativeImpl.responses.ResponseOpenNonFiscalReceipt;
import ro.ixsanix.ecr.mercury.nativeImpl.responses.ResponsePayment;

/**
 * Driverul serial al casei: fiecare comanda este un cadru cu numar de secventa, la care casa
 * raspunde cu un cadru (inainte de care poate trimite SYN cat lucreaza) sau cu NACK.
 */
public class MercuryImpl extends SerialEcr {
    private static final int TIMEOUT = 3000;

    /** numarul de secventa al ultimei comenzi, 0..0x5F (SEQ = 0x20 + numar) */
    private int seq;

    public MercuryImpl(Vector filters) {
        super("driver" + File.separator + "mercury" + File.separator);
        setFilters(filters);
    }

    /** Comanda fara date. */
    private static class NoData extends Request {
        NoData(CMD_ENUM cmd) {
            super(cmd);
        }

        protected byte[] buildDataBytes() {
            return new byte[0];
        }
    }

    /**
     * Cadrele 01 ... 03 ajung intregi (byte[]), 0x15 ca NACK si 0x16 ca SYN; restul se ignora.
     */
    public SerialReader buildReader(SerialPort port, InputStream stream) {
        return new SerialReaderImplSingleThread(stream, port) {
            private ByteArrayOutputStream frame = new ByteArrayOutputStream();

            protected void dataArrived(byte[] bytes, int from, int to) {
                for (int i = from; i < to; i++) {
                    byte b = bytes[i];
                    if (frame.size() > 0 || b == 0x01) {
                        frame.write(b);
                        if (b == 0x03) {
                            addMessage(frame.toByteArray());
                            frame.reset();
                        }
                    } else if (b == 0x15) {
                        addMessage(Response.TYPE.NACK);
                    } else if (b == 0x16) {
                        addMessage(Response.TYPE.SYN);
                    }
                }
            }
        };
    }

    public SerialWriter buildWriter(SerialPort port, OutputStream stream) {
        return new SerialWriter(stream);
    }

    protected Integer[] buildSpeeds() {
        return new Integer[] {new Integer(9600), new Integer(19200), new Integer(38400), new Integer(57600),
            new Integer(115200)};
    }

    private int nextSeq() {
        seq = (seq + 1) % 0x60;
        return seq;
    }

    /**
     * Aparatul este casa daca raspunde cu data si ora ei.
     */
    public boolean detectDevice(SerialReader reader, SerialWriter writer) {
        try {
            writer.writetoport(new NoData(CMD_ENUM.DATE_AND_TIME_OF_THE_ECR).getBytes(nextSeq()));
            Object o;
            while ((o = reader.read(1000)) == Response.TYPE.SYN) {
                // casa lucreaza
            }
            return o instanceof byte[] && new ResponseDateAndTimeOfTheEcr((byte[]) o).getDate() != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Trimite comanda si intoarce cadrul raspunsului. La NACK o retrimite; fara raspuns casa se
     * redetecteaza si comanda se retrimite cu acelasi SEQ, pe care casa nu o executa a doua oara.
     */
    private byte[] send(Request request) throws EcrClosedException {
        byte[] frame = request.getBytes(nextSeq());
        log(">> " + request);
        write(frame);
        while (true) {
            Object o = read(TIMEOUT);
            if (o instanceof byte[]) {
                return (byte[]) o;
            }
            if (o == null && !detect()) {
                throw new EcrClosedException();
            }
            if (o != Response.TYPE.SYN) {
                write(frame);
            }
        }
    }

    /**
     * Trimite comanda; raspunsul fara eroare se citeste dupa comanda.
     */
    private Response answer(Request request) throws EcrClosedException {
        byte[] frame = send(request);
        Response response = new Response(request.getCmd(), frame);
        if (!response.isError()) {
            switch (request.getCmd()) {
            case FISCAL_RECEIPT_STATUS:
                response = new ResponseFiscalReceiptStatus(frame);
                break;
            case OPENING_A_FISCAL_RECEIPT:
                response = new ResponseOpenFiscalReceipt(frame);
                break;
            case PAYMENT:
                response = new ResponsePayment(frame);
                break;
            case CLOSING_A_FISCAL_RECEIPT:
                response = new ResponseCloseFiscalReceipt(frame);
                break;
            case OPENING_A_NON_FISCAL_RECEIPT:
                response = new ResponseOpenNonFiscalReceipt(frame);
                break;
            default:
                break;
            }
        }
        log("<< " + response);
        return response;
    }

    protected void newReceipt(EcrReceipt receipt) throws EcrClosedException {
        log(receipt.toString());
        clearReader();
        if (receipt instanceof MercuryFiscalReceiptImpl) {
            printFiscal((MercuryFiscalReceiptImpl) receipt);
        } else if (receipt instanceof MercuryNonFiscalReceipt) {
            answer(new NoData(CMD_ENUM.OPENING_A_NON_FISCAL_RECEIPT));
            Vector lines = ((MercuryNonFiscalReceipt) receipt).getSales();
            for (int i = 0; i < lines.size(); i++) {
                answer((Request) lines.get(i));
            }
            answer(new NoData(CMD_ENUM.CLOSING_A_NON_FISCAL_RECEIPT));
        } else if (receipt instanceof MercuryReport) {
            answer(new DailyReport(((MercuryReport) receipt).getType()));
        }
    }

    /**
     * Un bon ramas deschis pe casa (de la o intrerupere) se plateste in numerar si se inchide
     * inainte de cel nou. Daca bonul nou nu se poate deschide, nu se trimite.
     */
    private void printFiscal(MercuryFiscalReceiptImpl bon) throws EcrClosedException {
        Response status = answer(new NoData(CMD_ENUM.FISCAL_RECEIPT_STATUS));
        if (status instanceof ResponseFiscalReceiptStatus && ((ResponseFiscalReceiptStatus) status).isReceiptOpened()) {
            answer(new Payment());
            answer(new NoData(CMD_ENUM.CLOSING_A_FISCAL_RECEIPT));
        }
        if (answer(new OpenFiscalReceipt()).isError()) {
            return;
        }
        Vector requests = bon.getSalesAndComments();
        requests.addAll(bon.getSubtotals());
        requests.addAll(bon.getPayments());
        for (int i = 0; i < requests.size(); i++) {
            answer((Request) requests.get(i));
        }
        answer(new NoData(CMD_ENUM.CLOSING_A_FISCAL_RECEIPT));
    }
}
