/*
 * Builds the request that sends an operator's code, password and name as comma-separated text
 * after command byte 0x66. The constructor stores the three values and then calls getBytes(0).
 * buildData works only from those fields, turning the two numbers into decimal text.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.initialization;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class SettingOperatorName extends Command {
	
	private int operatorCode;
	private int operatorPassword;
	private String operatorName;
	
	public SettingOperatorName(int operatorCode, int operatorPassword, String operatorName) {
		super();
		this.operatorCode = operatorCode;
		this.operatorPassword = operatorPassword;
		this.operatorName = operatorName;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte workerCodBytes[] = Utils.getAsciiCod(String.valueOf(operatorCode));
		byte workerPasswordBytes[] = Utils.getAsciiCod(String.valueOf(operatorPassword));
		byte workerNameBytes[] = Utils.getAsciiCod(operatorName);
		
		int size = workerCodBytes.length + workerPasswordBytes.length + workerNameBytes.length + 3;	//3 = command byte plus two "," separators
		byte[] data = new byte[size];
		
		data[0] = 0x66;
		System.arraycopy(workerCodBytes, 0, data, 1, workerCodBytes.length);
		data[workerCodBytes.length + 1] = ',';
		System.arraycopy(workerPasswordBytes, 0, data, workerCodBytes.length + 2, workerPasswordBytes.length);
		data[workerCodBytes.length + 2 + workerPasswordBytes.length] = ',';
		// The name fills the tail of the buffer. With a 1-byte code, 4-byte password and 3-byte
		// name, size is 11: code at 1, commas at 2 and 7, password at 3–6, name at 8–10.
		System.arraycopy(workerNameBytes, 0, data, size - workerNameBytes.length, workerNameBytes.length);
		return data;
	}
}
