/*
 * Builds the request that changes an operator's password, sending code, old password and new
 * password as comma-separated decimal text after command byte 0x65. The constructor stores the
 * values and then calls getBytes(0).
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.initialization;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class SettingOperatorPassword extends Command {
	
	private int operatorCode;
	private int oldPassword;
	private int newPassword;
	
	public SettingOperatorPassword(int operatorCode, int oldPassword, int newPassword) {
		super();
		this.operatorCode = operatorCode;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte workerCodBytes[] = Utils.getAsciiCod(String.valueOf(operatorCode));
		byte oldPasswordBytes[] = Utils.getAsciiCod(String.valueOf(oldPassword));
		byte newPasswordBytes[] = Utils.getAsciiCod(String.valueOf(newPassword));
		
		int size = workerCodBytes.length + oldPasswordBytes.length + newPasswordBytes.length + 3;	//3 = command byte plus two "," separators
		byte[] data = new byte[size];
		
		data[0] = 0x65;
		System.arraycopy(workerCodBytes, 0, data, 1, workerCodBytes.length);
		data[workerCodBytes.length + 1] = ',';
		System.arraycopy(oldPasswordBytes, 0, data, workerCodBytes.length + 2, oldPasswordBytes.length);
		// The second comma is placed counting back from the end. With a 1-byte code and two 4-byte
		// passwords, size is 12, so commas land at 2 and 7 and the new password fills 8–11.
		data[size - newPasswordBytes.length - 1] = ',';
		System.arraycopy(newPasswordBytes, 0, data, size - newPasswordBytes.length, newPasswordBytes.length);
		return data;
	}
}
