package standin.datecsgen3;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A stand-in for a third-generation Datecs fiscal register (DP-25 and kin) on its TCP link, for
 * the datecsgen3.Generic driver with ecrPort=tcp=127.0.0.1=PORT. Start it with
 * "java standin.datecsgen3.Dp25StandIn PORT [SERIAL]".
 * <p>It reads each request frame 01 LEN SEQ CMD DATA 05 BCC 03, answers 15 (NAK) when the frame or
 * its checksum is wrong, and otherwise carries the command out on its own state (open receipt,
 * sums per tax group, payments, receipt / document / Z numbers, cash in the drawer) and answers
 * 01 LEN SEQ CMD DATA 04 S0..S5 05 BCC 03, the status bits telling errors, an open receipt or
 * missing paper. What it "prints" goes to standard output and to the journal.</p>
 */
public class Dp25StandIn {

	private final String serial;
	private ServerSocket server;
	private final List<String> journal = new ArrayList<String>();

	private boolean paperOut;
	private int nakCount;

	private boolean fiscalOpen, nonFiscalOpen;
	private long[] receiptSums = new long[8];
	private long receiptPaid, receiptCashPaid;

	private int documents, fiscalReceipts, zNumber, lastFiscalDocument;
	private long[] daySums = new long[8];
	private long cash, cashIn, cashOut;

	public Dp25StandIn(int port, String serial) throws IOException {
		this.serial = serial;
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread("Dp25StandIn " + port) {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread link = new Thread("Dp25StandIn link") {
							public void run() {
								serve(s);
							}
						};
						link.setDaemon(true);
						link.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		Dp25StandIn standIn = new Dp25StandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "DT517985");
		System.out.println("Datecs gen3 stand-in on 127.0.0.1:" + standIn.getPort() + " serial " + standIn.serial);
		Thread.currentThread().join(); // runs until killed
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public synchronized void setPaperOut(boolean paperOut) {
		this.paperOut = paperOut;
	}

	/** The next n frames are answered with NAK, as if the line had garbled them. */
	public synchronized void nakNext(int n) {
		nakCount = n;
	}

	public synchronized List<String> getJournal() {
		return new ArrayList<String>(journal);
	}

	public synchronized int getLastDocument() {
		return documents;
	}

	public synchronized int getZNumber() {
		return zNumber;
	}

	public synchronized long getCashCents() {
		return cash;
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int b = in.read();
				if (b < 0)
					break;
				if (b != 0x01)
					continue;
				int len = in.read();
				byte[] body = new byte[Math.max(len - 0x20 - 1, 0)]; // SEQ CMD DATA 05
				int read = 0;
				while (read < body.length) {
					int n = in.read(body, read, body.length - read);
					if (n < 0)
						return;
					read += n;
				}
				byte[] bcc = new byte[4];
				for (int i = 0; i < 4; i++)
					bcc[i] = (byte) in.read();
				int end = in.read();
				byte[] reply;
				synchronized (this) {
					boolean good = body.length >= 3 && body[body.length - 1] == 0x05 && end == 0x03
							&& sameBcc(bcc(len, body, body.length), bcc);
					if (!good || nakCount > 0) {
						if (good)
							nakCount--;
						reply = new byte[]{0x15};
					} else {
						reply = execute(body[0], body[1], new String(body, 2, body.length - 3, "ISO-8859-1"));
					}
				}
				if (reply.length > 1 && reply[3] == 0x45)
					out.write(0x16); // a report takes a while: SYN first
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// link closed
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** 16-bit sum of the bytes from LEN to 05, as 4 nibbles each + 0x30. */
	private static byte[] bcc(int first, byte[] bytes, int count) {
		int sum = first;
		for (int i = 0; i < count; i++)
			sum += bytes[i] & 0xFF;
		byte[] r = new byte[4];
		for (int i = 3; i >= 0; i--, sum >>= 4)
			r[i] = (byte) ((sum & 0x0F) + 0x30);
		return r;
	}

	private static boolean sameBcc(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	private static final int S0 = 0, S1 = 1, S2 = 2;
	/** The command codes that print: refused while the paper is out. */
	private static final String PRINTING = new String(new char[]{0x30, 0x31, 0x33, 0x35, 0x36, 0x38, 0x45, 0x46, 0x6D, 0x26, 0x2A, 0x27, 0x5C});

	/** Carries out one command; returns the reply frame. */
	private byte[] execute(byte seq, byte cmd, String data) {
		int[] err = new int[3]; // error bits per status byte
		String answer = "";
		boolean prints = PRINTING.indexOf((char) cmd) >= 0;
		try {
			if (prints && paperOut) {
				err[S2] |= 1;
			} else {
				answer = command(cmd, data, err);
			}
		} catch (RuntimeException e) { // unparsable parameters
			err[S0] |= 1;
		}
		if (err[S0] != 0 || err[S1] != 0 || err[S2] != 0)
			err[S0] |= 1 << 5; // general error
		int[] status = {0x80 | err[S0], 0x80 | err[S1], 0x80 | err[S2] | (fiscalOpen ? 1 << 3 : 0) | (nonFiscalOpen ? 1 << 5 : 0) | (paperOut ? 1 : 0), 0x80, 0x80, 0x80};
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		byte[] payload = latin1(answer);
		f.write(0x01);
		f.write(0x20 + 10 + 1 + payload.length);
		f.write(seq);
		f.write(cmd);
		f.write(payload, 0, payload.length);
		f.write(0x04);
		for (int st : status)
			f.write(st);
		f.write(0x05);
		byte[] frame = f.toByteArray();
		byte[] sum = bcc(0, java.util.Arrays.copyOfRange(frame, 1, frame.length), frame.length - 1);
		f.write(sum, 0, 4);
		f.write(0x03);
		return f.toByteArray();
	}

	private String command(byte cmd, String data, int[] err) {
		final int NOT_ALLOWED = 1 << 1;
		switch (cmd) {
			case 0x5A: // diagnostics
				return "DP-25,1.00RO 02Mar15 1200,6A5C," + serial + ",02" + serial.substring(serial.length() - 6);
			case 0x3E:
				return new SimpleDateFormat("dd-MM-yy HH:mm:ss").format(new Date());
			case 0x71:
				return "" + documents;
			case 0x30: // open fiscal receipt
				if (fiscalOpen || nonFiscalOpen) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				fiscalOpen = true;
				receiptSums = new long[8];
				receiptPaid = receiptCashPaid = 0;
				print("      BON FISCAL " + (fiscalReceipts + 1));
				return documents + "," + fiscalReceipts;
			case 0x31: { // sale: NAME[\nLINE2]\tTAX PRICE*QTY[;ABS|,PERCENT]
				if (!fiscalOpen || receiptPaid > 0) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				int tab = data.indexOf('\t');
				int group = data.charAt(tab + 1) - 'A';
				if (group < 0 || group > 7)
					throw new IllegalArgumentException("tax group");
				String rest = data.substring(tab + 2);
				int star = rest.indexOf('*');
				int disc = Math.max(rest.indexOf(';'), rest.indexOf(','));
				double price = Double.parseDouble(rest.substring(0, star));
				double qty = Double.parseDouble(rest.substring(star + 1, disc > 0 ? disc : rest.length()));
				long line = Math.round(price * qty * 100);
				if (disc > 0 && rest.charAt(disc) == ';')
					line += Math.round(Double.parseDouble(rest.substring(disc + 1)) * 100);
				else if (disc > 0)
					line += Math.round(line * Double.parseDouble(rest.substring(disc + 1)) / 100);
				receiptSums[group] += line;
				print(data.substring(0, tab).replace('\n', ' ') + "  " + rest.substring(0, disc > 0 ? disc : rest.length()) + " = " + money(line) + " " + (char) ('A' + group));
				return "";
			}
			case 0x33: { // subtotal, with an optional ,PERCENT on the whole receipt
				if (!fiscalOpen) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				int comma = data.indexOf(',');
				if (comma > 0) {
					double p = Double.parseDouble(data.substring(comma + 1));
					for (int i = 0; i < 8; i++)
						receiptSums[i] += Math.round(receiptSums[i] * p / 100);
					print("SUBTOTAL " + p + "%");
				}
				StringBuilder sb = new StringBuilder("" + total(receiptSums));
				for (long t : receiptSums)
					sb.append(',').append(t);
				return sb.toString();
			}
			case 0x35: { // total: [TEXT]\t[MODE AMOUNT]; no amount pays the rest in cash
				if (!fiscalOpen) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				String pay = data.substring(data.indexOf('\t') + 1);
				char mode = pay.length() > 0 ? pay.charAt(0) : 'P';
				if ("PNCDIJKLM".indexOf(mode) < 0)
					throw new IllegalArgumentException("payment");
				long due = total(receiptSums) - receiptPaid;
				long amount = pay.length() > 1 ? Math.round(Double.parseDouble(pay.substring(1)) * 100) : Math.max(due, 0);
				receiptPaid += amount;
				if (mode == 'P')
					receiptCashPaid += amount;
				print("TOTAL " + mode + " " + money(amount));
				long left = total(receiptSums) - receiptPaid;
				return left > 0 ? "D" + left : "R" + (-left);
			}
			case 0x36: // free text
			case 0x5C: // separator line
				if (!fiscalOpen && !(nonFiscalOpen && cmd == 0x5C)) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				print(cmd == 0x36 ? data : "--------------------------------");
				return "";
			case 0x38: { // close fiscal receipt
				long left = total(receiptSums) - receiptPaid;
				if (!fiscalOpen || left > 0) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				for (int i = 0; i < 8; i++)
					daySums[i] += receiptSums[i];
				cash += receiptCashPaid + left; // the change comes out of the drawer
				fiscalOpen = false;
				fiscalReceipts++;
				lastFiscalDocument = ++documents;
				print("      BON FISCAL " + fiscalReceipts + " INCHIS, DOC " + documents + "  TOTAL " + money(total(receiptSums)));
				return documents + "," + fiscalReceipts;
			}
			case 0x3C: // cancel: only before any payment
				if (!fiscalOpen || receiptPaid > 0) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				fiscalOpen = false;
				print("      BON ANULAT");
				return "";
			case 0x45: { // daily report: '0' Z, '2' X
				if (fiscalOpen || nonFiscalOpen) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				boolean z = data.startsWith("0");
				documents++;
				StringBuilder sb = new StringBuilder().append(zNumber + 1).append(',').append(money(total(daySums)));
				for (long t : daySums)
					sb.append(',').append(money(t));
				sb.append(',').append(fiscalReceipts).append(',').append(new SimpleDateFormat("ddMMyy").format(new Date()));
				print((z ? "RAPORT Z " : "RAPORT X ") + (zNumber + 1) + "  TOTAL " + money(total(daySums)) + "  NUMERAR " + money(cash));
				if (z) {
					zNumber++;
					daySums = new long[8];
				}
				return sb.toString();
			}
			case 0x46: { // cash in (positive) or out (negative)
				if (fiscalOpen || nonFiscalOpen) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				long amount = Math.round(Double.parseDouble(data) * 100);
				if (cash + amount < 0)
					return "F," + cash + "," + cashIn + "," + cashOut;
				cash += amount;
				if (amount > 0)
					cashIn += amount;
				else
					cashOut -= amount;
				documents++;
				print((amount > 0 ? "INTRODUCERE NUMERAR " : "SCOATERE NUMERAR ") + money(Math.abs(amount)));
				return "P," + cash + "," + cashIn + "," + cashOut;
			}
			case 0x6D: // duplicate of the last fiscal receipt
				if (fiscalOpen || nonFiscalOpen || lastFiscalDocument == 0) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				print("      DUPLICAT DOC " + lastFiscalDocument);
				return "";
			case 0x26: // open non-fiscal receipt
				if (fiscalOpen || nonFiscalOpen) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				nonFiscalOpen = true;
				print("      BON NEFISCAL");
				return "" + documents;
			case 0x2A:
				if (!nonFiscalOpen) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				print(data);
				return "";
			case 0x27:
				if (!nonFiscalOpen) {
					err[S1] |= NOT_ALLOWED;
					return "";
				}
				nonFiscalOpen = false;
				documents++;
				print("      BON NEFISCAL INCHIS, DOC " + documents);
				return "" + documents;
		}
		err[S0] |= 1 << 1; // invalid command code
		return "";
	}

	private void print(String line) {
		journal.add(line);
		System.out.println("[DP-25] " + line);
	}

	private static long total(long[] sums) {
		long t = 0;
		for (long s : sums)
			t += s;
		return t;
	}

	private static String money(long cents) {
		return String.format(java.util.Locale.ROOT, "%.2f", cents / 100.0);
	}

	private static byte[] latin1(String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
