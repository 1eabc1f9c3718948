/*
 * Drives a cash register by hand over a serial port, sending raw control bytes and MessageFactory
 * frames and printing every exchange to standard output. init must succeed first, since write and
 * read both use the port p it opens. sell runs one receipt as a fixed sequence in which each write
 * is followed by one read of the reply.
 */
package ro.ixsanix.ecr.optimus.nativeImpl;

import java.io.IOException;
import java.util.Vector;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

import ro.ixsanix.ecr.BinaryUtils;
import ro.ixsanix.utils.FloatUtils;

public class TestSimple {
	
	
	private MessageFactory messageFactory;
	private SerialPort p;
	
	public TestSimple() {
		messageFactory = new MessageFactory();
	}
	
	public boolean init(String port, int speed) {
		try {
			// Opens the port at the given speed with 8 data bits, 1 stop bit and no parity, then
			// raises RTS; any of the three caught failures is printed and reported as false.
			p = (SerialPort) CommPortIdentifier.getPortIdentifier(port).open("driver", 0);
			p.setSerialPortParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

			p.setRTS(true);
			
			return true;
		} catch (NoSuchPortException e) {
			e.printStackTrace();
		} catch (PortInUseException e) {
			e.printStackTrace();
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	public void write(byte[] byteArray) throws IOException {
		p.getOutputStream().write(byteArray);
		p.getOutputStream().flush();
		System.out.println(">> " + BinaryUtils.toHexString(byteArray));
	}

	public void write(byte byteToCom) throws IOException {
		byte[] buffcom = new byte[1];
		buffcom[0] = byteToCom;

		write(buffcom);
	}
	
	public byte[] read() throws IOException {
		// Returns the whole 100-byte array rather than one trimmed to the count read; only the
		// printed line uses that count.
		byte[] dataIn = new byte[100];
		int len = p.getInputStream().read(dataIn);
		
		System.out.println("<< " + BinaryUtils.toHexString(dataIn, 0, len) + " " + (new String(dataIn, 0, len)));
		
		return dataIn;
	}
	
	public synchronized void sell(Bon bon) throws IOException{
		Vector bonList = bon.get();
		
		// EOT
		write((byte) 4);
		read();
		
		// ENQ
		write((byte) 5);
		read();
		
		write(MessageFactory.START);
		read();

		double totalBon = 0;
		for(int i = 0; i < bonList.size(); i++){
			Produs produs = (Produs) bonList.get(i);
			// Each line total is rounded to 2 decimals before it is sent and summed, so main's two
			// 1.0 x 1.0 lines give 1.00 each and a receipt total of 2.00.
			double totalProdus = FloatUtils.roundDoubleUp(produs.getPrice() * produs.getQuantity(), 2);
			
			// Every sale line is sent with tax code 'A', whatever code the Produs holds.
			write(messageFactory.buildSale(produs.getName(), produs.getPrice(), produs.getQuantity(), 'A', totalProdus));
			read();
			
			totalBon += totalProdus;
			
		}
		
		write(messageFactory.buildTotal(totalBon, totalBon, 0, 0, 0, 0));
		read();
		
		// EOT
		write((byte) 4);
		read();
		
	}
	
	public static void main(String[] args) throws IOException, InterruptedException {
		TestSimple testSimple = new TestSimple();
		
		testSimple.init("/dev/ttyS0", 9600);
		
		Bon bon = new Bon(0);
		bon.add(new Produs("COLA", 1.0, 1.0, 'A'));
		bon.add(new Produs("COLA", 1.0, 1.0, 'A'));
		testSimple.sell(bon);

		
		
	}

}
