package ro.ixsanix.ecr.incotex.noarch.messages;

/**
 * Raspunsul casei: un cadru 01 LEN SEQ CMD DATA 04 STATUS(6) 05 BCC(4) 03, sau una din erorile de
 * citire (timeout, NAK, caractere necunoscute).
 */
public class IncotexMessageResponse {
	public static final int ERROR_TIMEOUT = 1;
	public static final int ERROR_RECEIVED_NACK = 2;
	public static final int ERROR_STRANGE_CHARS = 3;

	private int error;
	private int packetNo = -1;

	public IncotexMessageResponse(int error) {
		this.error = error;
	}

	/**
	 * SEQ (octetul 2) repeta numarul de pachet al cererii: 0x20 + packetNo.
	 */
	public IncotexMessageResponse(byte[] frame) {
		if (frame.length > 2) {
			packetNo = (frame[2] & 0xFF) - 0x20;
		}
	}

	public boolean isNack() {
		return error == ERROR_RECEIVED_NACK;
	}

	public boolean isTimeout() {
		return error == ERROR_TIMEOUT;
	}

	public int getPacketNo() {
		return packetNo;
	}
}
