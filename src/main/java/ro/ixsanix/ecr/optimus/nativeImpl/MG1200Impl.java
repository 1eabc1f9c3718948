/*
 * Drives a cash register over a serial port. It detects the device with an ENQ probe that must be
 * answered by ACK, then prints each Bon by sending frames from MessageFactory and reading one
 * reply after each. newReceipt runs ENQ, START, a cancel, the sale lines with their adjustments,
 * the receipt-level adjustment, the comments, the total with payments, and then EOT. Error replies
 * start a fixed EOT, ACK, ACK, EOT recovery. A failed sale can also prompt a Z report through
 * DriverInterface, after which every product is resent.
 */
package ro.ixsanix.ecr.optimus.nativeImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import purejavacomm.SerialPort;

import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.ecr.EcrClosedException;
import ro.ixsanix.ecr.EcrReceipt;
import ro.ixsanix.ecr.SerialEcr;
import ro.ixsanix.ecr.SerialReader;
import ro.ixsanix.ecr.SerialUtils;
import ro.ixsanix.ecr.SerialWriter;
import ro.ixsanix.utils.FloatUtils;

public class MG1200Impl extends SerialEcr {
    private MessageFactory messageFactory = new MessageFactory();

    public MG1200Impl(String usbMode, Vector filters) {
        // usbMode picks a separate working folder for each variant, and the logs go into its logs
        // subfolder.
        super("driver" + File.separator + "optimus" + usbMode + File.separator);

        this.setFilters(filters);

        logger = new Logger("driver" + File.separator + "optimus" + usbMode +
                            File.separator + "logs");

        setDriverInterface(new DriverInterface());
    }

    public SerialReader buildReader(SerialPort port, InputStream stream) {
        port.setRTS(true);
        return new Reader(stream, port);
    }

    public SerialWriter buildWriter(SerialPort port, OutputStream stream) {
        port.setRTS(true);

        // The writer's own logging does nothing; write and sendControl in this class log the
        // outgoing bytes instead.
        SerialWriter writer = new SerialWriter(stream) {
            public final void log(String s) {
            }
        };
        return writer;
    }

    protected Integer[] buildSpeeds() {
        // Candidate baud rates, with 9600 listed first.
        return new Integer[] {
            new Integer(9600), new Integer(38400), new Integer(19200),
            new Integer(9600), new Integer(4800), new Integer(2400),
            new Integer(1200)};
    }

    /**
     * Reads one reply, passing 3000 to SerialEcr.read, and logs it; the cast expects the Reader to
     * produce Message objects.
     */
    private Message readMessage() throws EcrClosedException {
        Message mess = (Message) super.read(3000);
        log("<< " + mess);
        return mess;
    }

    /**
     * Sends one control byte and logs its name, or its hex value for bytes that have no case here.
     */
    private void sendControl(byte b) throws EcrClosedException {
        super.write(new byte[] {
                    b});

        switch (b) {
        case MessageFactory.ACK:
            log(">> ACK");
            break;
        case MessageFactory.EOT:
            log(">> END");
            break;
        case MessageFactory.ENQ:
            log(">> ENQUIRE");
            break;
        default:
            log(">> " + BinaryUtils.toHexString(b));
            break;
        }
    }



    protected void write(byte[] b) throws EcrClosedException {
        super.write(b);
        // Logs each frame both as text and as hex.
        log(">> " + new String(b) + " " + BinaryUtils.toHexString(b));
    }


    /**
     * Accepts the port only if the reply to a single ENQ is an ACK, and only then hands this
     * driver's Logger to the reader and writer. An IOException gives false.
     */
    public boolean detectDevice(SerialReader reader, SerialWriter writer) {
        try {
            byte[] buf = {
                MessageFactory.ENQ
            };

            ro.prinezo.utils.noarch.Logger.logVerbose(this,
                              "writing : " + BinaryUtils.toHexString(buf));
            writer.writetoport(buf);

            Message mess = (Message) reader.read(3000);
            ro.prinezo.utils.noarch.Logger.logVerbose(this, "reading : " + mess);

            if (mess.getType() == Types.ACK) {
                reader.setLogger(logger);
                writer.setLogger(logger);
            } else {
                return false;
            }
            return true;

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    protected void newReceipt(EcrReceipt receipt) throws EcrClosedException {
        try {
            ((Logger) logger).setDate(new Date());
            logger.log(receipt.toString());


            // Only Bon receipts work; any other EcrReceipt fails this cast with a
            // ClassCastException.
            Bon bon = (Bon) receipt;

            Vector p = bon.get();

            // Discards stale input so that the next reply read belongs to this ENQ.
            clearReader();

            sendControl(MessageFactory.ENQ);
            readMessage();

            write(MessageFactory.START);
            readMessage();

            // cancel any receipt left open on the device
            write(messageFactory.buildAnulare());
            Message mess = readMessage();

            // An ERROR reply to the cancel is answered with EOT, ACK, ACK, EOT, reading a reply
            // between each; an ACK is simply closed with EOT; any other reply type gets nothing.
            if (mess.getType() == Types.ERROR) {
                sendControl(MessageFactory.EOT);
                readMessage();
                sendControl(MessageFactory.ACK);
                readMessage();
                sendControl(MessageFactory.ACK);
                readMessage();
                sendControl(MessageFactory.EOT);
            } else if (mess.getType() == Types.ACK) {
                sendControl(MessageFactory.EOT);
                readMessage();
            }

            // Opens a fresh session with ENQ and START before the first sale.
            sendControl(MessageFactory.ENQ);
            readMessage();

            write(MessageFactory.START);
            readMessage();

            // Accumulates only the sales the device acknowledged, plus their adjustments;
            // buildTotal receives this value.
            double total = 0;
            for (int i = 0; i < p.size(); i++) {
                Produs produs = (Produs) p.get(i);

                double price = produs.getPrice();

                // Price and quantity are rounded to 3 decimals and the line value to 2, and each
                // change is logged. Example: price 2.5 and qty 1.5 give 3.75, which needs no
                // rounding and is also what total grows by on ACK.
                double roundedPrice = FloatUtils.roundDoubleUp(price, 3);
                if (price != roundedPrice) {
                    log("!!ROUNDED PRICE : " + price + " to : " +
                              roundedPrice);
                }
                price = roundedPrice;

                double qty = produs.getQuantity();
                double roundedQty = FloatUtils.roundDoubleUp(qty, 3);
                if (qty != roundedQty) {
                    log("!!ROUNDED QTY : " + qty + " to : " + roundedQty);
                }
                qty = roundedQty;

                double value = price * qty;
                double roundedValue = FloatUtils.roundDoubleUp(value, 2);
                if (value != roundedValue) {
                    log("!!ROUNDED VALUE : " + value + " to : " +
                              roundedValue);
                }
                value = roundedValue;

                write(messageFactory.buildSale(produs.getName(),
                                               price, qty,
                                               produs.getCodTva(), value));

                mess = readMessage();
                switch (mess.getType()) {
                // Reports deviceRemoved and skips to the next product; this product is not added
                // to total and its adjustment is not sent.
                case NOTHING:
                    getDriverInterface().deviceRemoved(notifications);
                    continue;

                // Resets the session, reopens it and cancels the receipt; the Z report prompt
                // happens only if that cancel fails and the device then answers ENQUIRE.
                case ERROR:
                    sendControl(MessageFactory.EOT);
                    readMessage();
                    sendControl(MessageFactory.ACK);
                    readMessage();
                    sendControl(MessageFactory.ACK);
                    readMessage();
                    sendControl(MessageFactory.EOT);

                    sendControl(MessageFactory.ENQ);
                    readMessage();

                    write(MessageFactory.START);
                    readMessage();

                    write(messageFactory.buildAnulare());
                    mess = readMessage();

                    if (mess.getType() == Types.ERROR) {
                        sendControl(MessageFactory.EOT);
                        mess = readMessage();
                        if (mess.getType() == Types.ENQUIRE) {
                            sendControl(MessageFactory.ACK);
                            readMessage();
                            sendControl(MessageFactory.ACK);
                            readMessage();
                            sendControl(MessageFactory.EOT);


                            int ret = ((DriverInterface) getDriverInterface()).
                                raportZ(bon);
                            // 0 means the operator was prompted; the reader is cleared and the
                            // session reopened before the resend.
                            if (ret == 0) {
                                clearReader();
                                SerialUtils.sleep(1000);

                                sendControl(MessageFactory.EOT);
                                readMessage();
                                sendControl(MessageFactory.ENQ);
                                readMessage();
                                write(MessageFactory.START);
                                readMessage();

                                // Resends every product from the first. raportZ returns 1 after
                                // two prompts for one Bon, which ends the retries.
                                total = 0;
                                // continue increments i to 0.
                                i = -1; //reprocess
                                continue;
                            }
                        }
                    }

                    // Every other ERROR path ends the receipt here without a total; the finally
                    // block still flushes the log.
                    return;
                // ACK leaves the switch so the adjustment below runs; reply types without a case
                // also fall out, but add nothing.
                case ACK:
                    total += value;
                }

                // A positive adaos sends a surcharge frame and a negative one sends a discount
                // frame with the magnitude; both change total by value × adaos / 100. Example:
                // value 3.75 with adaos -10 sends discount 10 and lowers total by 0.375.
                if (produs.getAdaos() != 0) {
                    if (produs.getAdaos() > 0) {
                        write(messageFactory.buildAdaos(produs.getAdaos()));
                        readMessage();
                    } else if (produs.getAdaos() < 0) {
                        write(messageFactory.
                              buildDiscount( -produs.getAdaos()));
                        readMessage();
                    }

                    total += value * (produs.getAdaos() / 100);
                }
            }
            // Scales the whole running total. Example: total 100 with adaosTotal 5 becomes 105,
            // and with -5 becomes 95.
            if (bon.getAdaosTotal() != 0) {
                if (bon.getAdaosTotal() > 0) {
                    write(messageFactory.buildAdaosTotal(bon.getAdaosTotal()));
                } else {
                    write(messageFactory.
                          buildDiscountTotal( -bon.getAdaosTotal()));
                }
                mess = readMessage();
                // On ERROR the receipt is cancelled and no comments or total are sent.
                if (mess.getType() == Types.ERROR) {
                    sendControl(MessageFactory.EOT);
                    mess = readMessage();
                    if (mess.getType() == Types.ENQUIRE) {
                        sendControl(MessageFactory.ACK);
                        readMessage();
                        sendControl(MessageFactory.ACK);
                        readMessage();
                        sendControl(MessageFactory.EOT);

                        sendControl(MessageFactory.ENQ);
                        readMessage();

                        write(MessageFactory.START);
                        readMessage();

                        write(messageFactory.buildAnulare());
                        mess = readMessage();

                        sendControl(MessageFactory.EOT);
                        mess = readMessage();
                    }
                    return;
                }

                total += (total * (bon.getAdaosTotal() / 100));
            }

            Vector comments = bon.getComments();
            for (int i = 0; i < comments.size(); i++) {
                String comment = (String) comments.get(i);
                write(messageFactory.buildComment(comment));
                readMessage();
            }

            // buildTotal sums the payments by type and adds any amount they leave unpaid to cash.
            write(messageFactory.buildTotal(total, bon.getPayments()));

            mess = readMessage();
            if (mess.getType() == Types.ERROR) {
                sendControl(MessageFactory.EOT);
                mess = readMessage();
                if (mess.getType() == Types.ENQUIRE) {
                    sendControl(MessageFactory.ACK);
                    readMessage();
                    sendControl(MessageFactory.ACK);
                    readMessage();
                    sendControl(MessageFactory.EOT);

                    sendControl(MessageFactory.ENQ);
                    readMessage();

                    write(MessageFactory.START);
                    readMessage();

                    write(messageFactory.buildAnulare());
                    mess = readMessage();

                    sendControl(MessageFactory.EOT);
                    mess = readMessage();
                }
                return;
            }

            // Closes the session after the device accepted the total.
            sendControl(MessageFactory.EOT);
            readMessage();
        } finally {
            // Runs on every exit, including the early returns and EcrClosedException, so each
            // receipt's log is written and the pause applies before the caller can start another
            // receipt.
            logger.log("\n\n");
            ((Logger) logger).flush();

            SerialUtils.sleep(3000);
        }
    }
}
