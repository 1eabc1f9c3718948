/*
 * Encodes an items report request as a command byte, an option character, the start and end
 * numbers as ASCII text joined by a comma, and an optional group number after another comma.
 */
package ro.prinezo.drivers.datecs.gen3.noarch.commands.request.reports;

import ro.prinezo.drivers.datecs.gen3.noarch.Utils;
import ro.prinezo.drivers.datecs.gen3.noarch.commands.Command;

public class ItemsReport extends Command {
	
	private static byte CMD = 0X6F;
	private char option;
	private int start;
	private int end;
	private Byte group;
	
	public ItemsReport(char option, int start, int end, Byte group) {
		super();
		this.option = option;
		this.start = start;
		this.end = end;
		this.group = group;
		getBytes(0);
	}

	@Override
	protected byte[] buildData() {
		byte[] startBytes = Utils.getAsciiCod(String.valueOf(start));
		byte[] endBytes = Utils.getAsciiCod(String.valueOf(end));
		// Two bytes go to the command and option, and the range adds its digits plus one comma.
		// E.g. option 'A', start 1, end 10, no group gives 0x6F 'A' "1,10", 6 bytes.
		int size = 1 + 1;
		if(startBytes.length > 0) {
			size += startBytes.length + 1 + endBytes.length;
		}
		byte[] groupBytes = null;
		// A null group leaves the field off entirely, with no trailing comma.
		if(group != null) {
			groupBytes = Utils.getAsciiCod(String.valueOf(group));
			if(groupBytes.length > 0) {
				size += groupBytes.length + 1;
			}
		}
		
		byte[] data = new byte[size];
		data[0] = CMD;
		data[1] = (byte) option;
		System.arraycopy(startBytes, 0, data, 2, startBytes.length);
		data[startBytes.length + 2] = ',';
		System.arraycopy(endBytes, 0, data, startBytes.length + 3, endBytes.length);
		if(group != null) {
			data[startBytes.length + endBytes.length + 3] = ',';
			// The group is copied to the tail, so it lands right after the second comma.
			System.arraycopy(groupBytes, 0, data, data.length - groupBytes.length, groupBytes.length);
		}
		return data;
	}

}
