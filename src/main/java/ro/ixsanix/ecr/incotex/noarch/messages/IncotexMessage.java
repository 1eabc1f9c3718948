package ro.ixsanix.ecr.incotex.noarch.messages;

import java.io.Serializable;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

/**
 * O comanda catre casa, incadrata ca la Datecs: 01 LEN SEQ CMD DATA 05 BCC(4) 03, cu SEQ = 0x20 +
 * packetNo. Subclasele dau codul comenzii si datele ca text.
 */
public class IncotexMessage extends Command implements Serializable {
	private byte command;
	private String data;
	private int packetNo;

	protected IncotexMessage(int command, String data) {
		this.command = (byte) command;
		this.data = data;
	}

	public void setPacketNo(int packetNo) {
		this.packetNo = packetNo;
	}

	/**
	 * @return cadrul de trimis, cu numarul de pachet curent
	 */
	public byte[] getBytes() {
		return getBytes(packetNo);
	}

	@Override
	protected byte[] buildData() {
		byte[] text = Utils.getAsciiCod(data);
		byte[] res = new byte[text.length + 1];
		res[0] = command;
		System.arraycopy(text, 0, res, 1, text.length);
		return res;
	}

	public String toString() {
		return getClass().getSimpleName() + " " + data;
	}
}
