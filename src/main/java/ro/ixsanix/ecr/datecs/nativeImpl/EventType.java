/*
 * Lists the protocol events of reading from the register, and each constant's toString returns its
 * own label, e.g. MESSAGE_OK gives "MESSAGE_crc_OK".
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

public enum EventType {
	ACK_READ("ACK"),
	NACK_READ("NACK"),
	MESSAGE_OK("MESSAGE_crc_OK"),
	MESSAGE_ERROR("MESSAGE_crc_ERROR");

	private String name;

	EventType(String eventName) {
		this.name = eventName;
	}

	public final String toString() {
		return name;
	}
}
