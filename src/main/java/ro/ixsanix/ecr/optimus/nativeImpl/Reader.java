package ro.ixsanix.ecr.optimus.nativeImpl;

import java.io.IOException;
import java.io.InputStream;

import purejavacomm.SerialPort;

import ro.ixsanix.ecr.SerialReaderImplSingleThread;

/**
 * Byte parser. Single control bytes become messages at once. A frame from byte 2 through byte 3,
 * plus four more bytes, becomes one packed message.
 */
public class Reader extends SerialReaderImplSingleThread{

	private int state;
	private byte[] buffer;
	private int bufferPos;

	public Reader(InputStream in, SerialPort serialPort) {
		super(in, serialPort);
		state = 0;
		buffer = new byte[1024];
		bufferPos = 0;
	}
	
	/**
	 * Parse incomming commands.
	 */
	protected void dataArrived(byte[] bytes, int from, int to) {
		byte b;
		// state, buffer and bufferPos persist between calls, so a frame split over several reads
		// is still assembled.
		for (int i = from; i < to; i++) {
			b = bytes[i];
			switch (state) {
			case 0:
				// In state 0, any byte not listed here is dropped.
				if (b == MessageFactory.NAK) {
					addMessage(MessageFactory.buildNack());
				}
				
				else if (b == MessageFactory.ACK) {
					addMessage(MessageFactory.buildAck());
				}
				
				else if (b == MessageFactory.ERROR) {
					addMessage(MessageFactory.buildError());
				}
				else if (b == MessageFactory.ENQ) {
					addMessage(MessageFactory.buildEnquire());
				}
				else if (b == MessageFactory.EOT) {
					addMessage(MessageFactory.buildTransmisionEnd());
				}
				else if (b == MessageFactory.STX) {
					// stx byte, start of a packed message
					state = 1;
					buffer[bufferPos++] = b;
				}
				break;
			case 1:
				// message body, up to the etx byte; a body with no room left for etx and the
				// four trailing bytes is dropped and parsing starts over in state 0
				if (bufferPos > buffer.length - 5) {
					state = 0;
					bufferPos = 0;
					break;
				}
				buffer[bufferPos++] = b;
				if (b == MessageFactory.ETX) {
					state = 2;
				}
				break;
			case 2:
				// trailing bytes after etx
				buffer[bufferPos++] = b;
				state = 3;
				break;
			case 3:
				buffer[bufferPos++] = b;
				state = 4;
				break;
			case 4:
				buffer[bufferPos++] = b;
				state = 5;
				break;
			case 5:
				// last trailing byte, packaging up message
				buffer[bufferPos++] = b;
				// The copy holds the whole frame, from the leading 2 to the last of the four
				// trailing bytes.
				byte[] crtMsg = new byte[bufferPos];
				System.arraycopy(buffer, 0, crtMsg, 0, bufferPos);
				addMessage(MessageFactory.buildPacked(crtMsg));
				
				state = 0;
				bufferPos = 0;
				break;
			}
		}
	}
	
	public Message read(int timeout) throws IOException {
		Message crt = (Message) super.read(timeout);
		
		// Never returns null: a timeout yields an empty Message.
		if (crt == null) {
			crt = new Message();
		}
		
		return crt;
	}
}
