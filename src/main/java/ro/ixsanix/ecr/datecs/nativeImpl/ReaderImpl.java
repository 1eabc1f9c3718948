/*
 * Turns raw serial bytes into a queue of replies that callers poll with read. read pulls bytes
 * from the port and passes them to dataArrived, a state machine that finds lone ACK and NAK bytes
 * and BEG to END frames followed by two CRC bytes. fireEvent passes each result to the listener
 * set in the constructor, which queues ArrivedMessage objects. state, currentMessage and
 * currentPosition persist between calls, so one frame may span several reads.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ReaderImpl extends Reader {

    public final static int IDLE                        = 0;
    public final static int SEARCHING_FOR_END           = 1;
    public final static int SEARCHING_FOR_FIRST_CRC_BYTE= 2;
    public final static int SEARCHING_FOR_SECOND_CRC_BYTE= 3;

    private int state = IDLE;

    /**
     * FIFO of parsed replies, appended by the listener and drained from index 0 by read.
     */
    private Vector arrivedMessages = new Vector();

    public ReaderImpl(InputStream inputStream, SerialPortWrapper pw) {
        super(inputStream, pw);
        this.setListener(new Listener() {
            public void message(Message m) {
                // A frame that Wrapper.parse cannot convert yields null and is dropped, so it
                // never reaches the queue.
                ArrivedMessage am = Wrapper.parse(m);
                if (am != null) {
                    logDebug("Adding to list");
                    arrivedMessages.add(am);
                } else {
                    logDebug("Wrapper.parse returned null");
                }
            }

            public void ack() {
                                arrivedMessages.add(ArrivedMessage.buildAck());
            }

            public void nack() {
                arrivedMessages.add(ArrivedMessage.buildNack());
            }
        });
    }
    
    protected void dataArrived(byte data[], int from, int len) {
        // scanning always starts at the beginning of the buffer
        int i = 0;
        // Each case consumes the byte that stopped it (ACK, NAK, BEG, END or a CRC byte) with its
        // trailing i++, so a state change resumes at the next byte.
        while (i < len) {
            switch (state) {
                case IDLE:
                    // Reset here so each frame is written from index 0; the BEG byte is never
                    // stored.
                    currentPosition = 0;
                    while (i < len) {
                        byte b = data[i];
                        // ACK
                        if (b == Constants.ACK) {
                            fireEvent(EventType.ACK_READ);
                            break;
                        // NAK
                        } else if (b == Constants.NACK) {
                            fireEvent(EventType.NACK_READ);
                            break;
                        }
                        if (b == Constants.BEG) {
                            state = SEARCHING_FOR_END;
                            break;
                        }
                        i++;
                    }
                    // With no marker the inner loop stops at len and this makes i exceed it,
                    // ending the outer loop; other bytes outside frames are ignored.
                    i++;
                    break;

                case SEARCHING_FOR_END:
                    while (i < len) {
                        if (currentPosition >= currentMessage.length) {
                            // frame does not fit in the message buffer, drop it
                            state = IDLE;
                            // The byte at i is consumed by the i++ below without being stored.
                            break;
                        }
                        byte b = data[i];
                        if (b == Constants.END) {
                            state = SEARCHING_FOR_FIRST_CRC_BYTE;
                            // END is kept because it is part of the CRC input; fireEvent strips it
                            // later.
                            currentMessage[currentPosition] = Constants.END;
                            currentPosition++;
                            break;
                        } else {
                            currentMessage[currentPosition] = b;
                            currentPosition++;
                        }
                        i++;
                    }
                    i++;
                    break;

                case SEARCHING_FOR_FIRST_CRC_BYTE:
                    if (currentPosition >= currentMessage.length) {
                        state = IDLE;
                        i++;
                        break;
                    }
                    currentMessage[currentPosition] = data[i];
                    currentPosition++;
                    state = SEARCHING_FOR_SECOND_CRC_BYTE;
                    i++;
                    break;
                    
                case SEARCHING_FOR_SECOND_CRC_BYTE:
                    if (currentPosition >= currentMessage.length) {
                        state = IDLE;
                        i++;
                        break;
                    }
                    currentMessage[currentPosition] = data[i];
                    currentPosition++;
                    state = IDLE;
                    // The CRC covers all bytes before the two CRC bytes. Example: BEG A B END c1
                    // c2 leaves A B END c1 c2 with currentPosition 5, so crcFast sees 3 bytes.
                    int crc = Crc.crcFast(currentMessage, currentPosition - 2);
                    // The CRC bytes are big-endian and the short cast sign-extends: 0x12 0x34
                    // gives 4660, 0x81 0x02 gives -32510, and crcFast must return that same signed
                    // form for a match.
                    int readcrc = (short) (((currentMessage[currentPosition - 2] << 8) & 0xff00) | (currentMessage[currentPosition - 1] & 0xff));
                    if (crc == readcrc) {
                        fireEvent(EventType.MESSAGE_OK);
                    } else {
                        fireEvent(EventType.MESSAGE_ERROR);
                    }
                    // continue with the next byte
                    i++;
                    break;
            }
        }
    }

    protected void fireEvent(EventType type) {
        // Listener exceptions are logged and swallowed, so parsing of the rest of the buffer
        // continues.
        try {
            switch (type) {
                case ACK_READ:
                    logDebug("Reading ACK");
                    this.listener.ack();
                    break;

                case NACK_READ:
                    logDebug("Reading NACK");
                    this.listener.nack();
                    break;

                case MESSAGE_OK:
                    // Drops END and both CRC bytes: in the example above 5 - 3 = 2, so the Message
                    // holds A B.
                    byte b[] = new byte[currentPosition - 3];
                    System.arraycopy(currentMessage, 0, b, 0, currentPosition - 3);
                    Message m = new Message(b);
                    logDebug("Reading : " + m);
                    this.listener.message(m);
                    break;

                case MESSAGE_ERROR:
                    // A bad CRC is only logged; nothing is queued for that frame.
                    logDebug("crc error");
                    break;
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    // returns a message, an ACK/NAK or a nothing message
    public ArrivedMessage read(int timeToRead) throws Exception {
        int nrBytesRead = 0;
        try {
            this.port.enableReceiveTimeout(timeToRead);
            nrBytesRead = input.read(buffer);
            // A -1 at end of stream makes dataArrived do nothing, since its loop needs i < len.
            dataArrived(buffer, 0, nrBytesRead);
            // was there data to read ?
            if (nrBytesRead != -1) {
                // Once a frame has started, reads use a short timeout until the state machine is
                // back at IDLE or no more data arrives.
                this.port.enableReceiveTimeout(10);
                // Keeps reading until the frame completes or a read returns 0 or -1; an unfinished
                // frame stays in state for the next call.
                while (state != IDLE) {
                    nrBytesRead = input.read(buffer);
                    if (nrBytesRead <= 0) {
                        break;
                    }
                    dataArrived(buffer, 0, nrBytesRead);
                }
            }
        } catch (IOException ioe) {
            logException(ioe);
            throw ioe;
        } catch (Exception ex) {
            logException(ex);
            throw ex;
        }
        // One entry is returned per call; the others wait for later calls, and queueSize reports
        // how many.
        if (arrivedMessages.size() > 0) {
            return (ArrivedMessage) arrivedMessages.remove(0);
        } else {
            return ArrivedMessage.buildNothingMessage();
        }
    }

    public void clear() {
        arrivedMessages.clear();
    }

    public int queueSize() {
        return arrivedMessages.size();
    }
}
