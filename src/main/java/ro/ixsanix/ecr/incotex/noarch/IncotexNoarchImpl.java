/*
 * Runs a worker that drains queued receipts and writes each receipt's messages to a device over
 * the streams set with setInS and setOutS, waiting after every write for a reply framed by control
 * bytes. Receipts enter through addBon into an in-memory queue, and the loop in startWork reads
 * the head under the queue lock, numbers and sends each message, logs whether the reply's packet
 * number matches, and only then removes the receipt. Both streams must be set before startWork
 * meets a receipt. Because mustRun is volatile, setMustRun(false) from another thread ends the
 * loop once the current receipt is done.
 */
package ro.ixsanix.ecr.incotex.noarch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessage;
import ro.ixsanix.ecr.incotex.noarch.messages.IncotexMessageResponse;

public class IncotexNoarchImpl extends Thread {

	protected InputStream inS;
	protected OutputStream outS;

	private volatile boolean mustRun = true;

	/**
	 * The anonymous subclass keeps receipts only in memory: saving does nothing and loading yields
	 * null.
	 */
	protected IncotexPersistentList outQueue = new IncotexPersistentList() {
		protected final Vector<Bon> getProductsFor(String fileName) {
			return null;
		}

		protected final void setProductsFor(Vector<Bon> vect, String fileName) {
		}
	};

	public void addBon(Bon bon) {
		outQueue.addBon(bon);
	}

	/**
	 * Waits up to 5 s for a first byte, then reads one byte at a time. NAK gives a NACK result and
	 * SYN waits 100 ms and reads again. SOH starts a packet that is collected until ETX. Any other
	 * byte gives a strange-chars result.
	 */
	private static IncotexMessageResponse readResponse(InputStream is,
			long timeout) throws IOException {

		long start = System.currentTimeMillis();
		int no = 0;
		while (no <= 0 && System.currentTimeMillis() < start + 5 * 1000) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			no = is.available();
		}
		if (no <= 0) {
			return new IncotexMessageResponse(
					IncotexMessageResponse.ERROR_TIMEOUT);
		}

		// Each SYN uses one of 50 tries plus 100 ms, so a device that stays busy for 50 SYNs ends
		// in the timeout result after the loop.
		int max_trys = 50;
		while (max_trys > 0) {
			int read = is.read();
			// 21 = NAK
			if (read == 21) {
				return new IncotexMessageResponse(
						IncotexMessageResponse.ERROR_RECEIVED_NACK);
			// 22 = SYN, device still busy
			} else if (read == 22) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				max_trys--;
			// 1 = SOH, start of a response packet
			} else if (read == 1) {
				// se considera o linie, urmeaza capat de linie
				byte[] buffer = new byte[65535];
				// SOH is stored at index 0 and ETX is stored too, so the packet handed to
				// IncotexMessageResponse runs from SOH to ETX inclusive.
				buffer[0] = (byte) read;
				int nr_bytes_read = 1;
				long broke_at = System.currentTimeMillis();
				boolean got_to_end = false;

				// 50 sec
				while (System.currentTimeMillis() < broke_at + 50 * 1000) {
					int no2 = is.available();
					if (no2 <= 0) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						continue;
					} else {
						int byte_read = is.read();
						buffer[nr_bytes_read++] = (byte) byte_read;
						// 3 = ETX, end of the packet
						if (byte_read == 3) {
							got_to_end = true;
							break;
						}
					}
				}

				if (!got_to_end) {
					return new IncotexMessageResponse(
							IncotexMessageResponse.ERROR_TIMEOUT);
				}

				// Trims the 65535-byte buffer to the bytes actually received.
				byte[] msg = new byte[nr_bytes_read];
				System.arraycopy(buffer, 0, msg, 0, msg.length);

				return new IncotexMessageResponse(msg);
			} else {
				// EROARE citire caractere stringe
				return new IncotexMessageResponse(
						IncotexMessageResponse.ERROR_STRANGE_CHARS);
			}
		}

		return new IncotexMessageResponse(IncotexMessageResponse.ERROR_TIMEOUT);
	}

	public final int getNoOfBonsToPrint() {
		return outQueue.size();
	}

	public void setMustRun(boolean must_run) {
		this.mustRun = must_run;
	}

	protected void startWork() throws IOException {
		while (mustRun) {
			final Bon bon;
			// The size check and the get happen under the queue lock, so clearQueue cannot empty
			// the list between them.
			synchronized (outQueue) {
				bon = outQueue.size() > 0 ? outQueue.get() : null;
			}
			if (bon != null) {

				Vector<IncotexMessage> sales = bon.getSales();

				// nr is incremented before use, so the first message is packet 2, the next is
				// packet 3, and so on.
				int nr = 1;
				for (int i = 0; i < sales.size(); i++) {
					IncotexMessage message = sales.get(i);
					nr++;
					
					message.setPacketNo(nr);
					
					OutputStream os = outS;
					InputStream is = inS;

					{
						os.write(message.getBytes());
						os.flush();

						// Each message waits for its reply before the next one is written. NACK,
						// timeout or a wrong sequence is only logged, and sending goes on.
						IncotexMessageResponse resp = readResponse(is, 5 * 1000);

						if (resp.isNack()) {
							System.out.println("incotex: Received NACK !!!");
						} else if (resp.isTimeout()) {
							System.out.println("incotex: TIMEOUT !!!");
						} else {
							final int resp_nr = resp.getPacketNo();
							final int msg_nr = nr;
							if (msg_nr != resp_nr) {
								System.out
										.println("incotex: "
												+ "Secventa gresita message="
												+ msg_nr + " resp=" + resp_nr);
							} else {
								System.out
										.println("incotex: "
												+ "Secventa corecta message="
												+ msg_nr + " resp=" + resp_nr);
							}
						}

						// Pauses 50 ms between messages.
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
				}

				// The receipt is removed only after all its messages were sent, whatever the
				// replies were. While it is being sent it stays at the head and getNoOfBonsToPrint
				// still counts it.
				outQueue.remove(bon);
			} else {
				// When the queue is empty, the loop polls every 100 ms.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public void setInS(InputStream is) {
		this.inS = is;
	}

	public void setOutS(OutputStream os) {
		this.outS = os;
	}

	public void clearQueue() {
		synchronized (outQueue) {
			outQueue.clear();
		}
	}
}
