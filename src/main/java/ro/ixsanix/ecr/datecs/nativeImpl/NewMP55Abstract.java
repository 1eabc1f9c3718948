/*
 * Drives a fiscal cash register over a byte stream from a background thread. `process` parses
 * receipt text into `Product` items and adds a `Bon` to `bonsQueue`. Meanwhile `run` loops through
 * a `ConnectionState` machine: it connects, drains stale input, takes a lock on the device, copies
 * each queued receipt's products into `productQueue` and sends them one at a time. After each
 * acknowledged command it takes a fresh lock, parses the reply, and compares the new total with
 * the old one to decide whether the item really printed. When the queue empties, the receipt is
 * removed from `bonsQueue`, tagged with the receipt and Z numbers from its first lock reply, and
 * stored in `feedbackList`.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import static ro.ixsanix.ecr.datecs.nativeImpl.NewMP55Abstract.ConnectionState.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.datecs.NewResponse;
import ro.ixsanix.ecr.datecsgen3.UserNotifiyInterface;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.TextUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.prinezo.drivers.datecs.gen3.noarch.QueBoonAbstract;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier;

/**
 * The loop reads and writes only through the protected `inputStream` and `outputStream`, and `run`
 * calls `restartSocket` before any other device I/O, so subclasses provide the streams there along
 * with `forceSignalDTR` and `licenceDriver`.
 */
public abstract class NewMP55Abstract extends Thread
{

	protected InputStream inputStream;
	protected OutputStream outputStream;

	/**
	 * Checked once per state-machine step in `run`, so clearing it stops the thread only after the
	 * current step returns.
	 */
	protected boolean mustRun = true;
	LogerInterface logger;

	protected QueBoonAbstract bonsQueue;
	/**
	 * Milliseconds of silence `cleanPipe` waits for; every chunk of received data restarts this
	 * window.
	 */
	private long pipeCleanTimeout = 500;

	/**
	 * Current step of `run`; `log` also prefixes it to every log line.
	 */
	private ConnectionState state = MUST_CONNECT;

	/**
	 * Items of the current receipt still to send; the head at index 0 is always the item being
	 * worked on, which is why every removal is `remove(0)`.
	 */
	private Vector<Product> productQueue = new Vector<Product>();

	/**
	 * Receipt whose products fill `productQueue`; set by `startNewBon` and cleared in the
	 * `BON_FINISHED` step.
	 */
	private Bon currentBon;
	protected String serie;

	/**
	 * Latest lock reply; `processQueue` reuses it while `isCorectResponse` holds, and sets it to
	 * null after a failed send to force a new lock.
	 */
	private NewResponse lastResponse = null;
	/**
	 * First type-A reply seen after `startNewBon` cleared it; it supplies the receipt and Z
	 * numbers reported in `BON_FINISHED`.
	 */
	private ArrivedMessage bonInfo = null;
	/**
	 * Most recent type-A reply; its total is the baseline `processQueue` compares against after
	 * sending an item.
	 */
	private ArrivedMessage lastTotalMessage = null;
	/**
	 * Snapshot of `lastTotalMessage` taken just before the last verification lock, used by the
	 * recovery check after a communication error.
	 */
	private ArrivedMessage previousTotalMessage = null;

	protected int ecrId;

	protected PersistentList feedbackList;

	protected UserNotifiyInterface userNotifiyInterface;

	/**
	 * Item currently being sent; left non-null when a send failed so the next `processQueue` call
	 * can examine it before sending anything new.
	 */
	private Product currentProduct;

	/**
	 * The error count must exceed this value, so with 2 the user is asked on the third failed
	 * attempt.
	 */
	private int maxRetries = 2;

	/**
	 * Set on a send timeout or a lost connection; it makes the next `processQueue` call check
	 * through totals whether the pending item already printed before resending it.
	 */
	private boolean commErrOccured = false;

	private int bonsProcessed = 0;

	/**
	 * Chooses how `tryLock` frames its release and take messages.
	 */
	private boolean nouMode;

	/**
	 * `formatOne`, `formatTwo` and `formatThree` are passed unchanged to
	 * `Wrapper.getMessageFromString` when `process` parses input lines.
	 */
	private int formatOne;

	private int formatTwo;

	private int formatThree;

	/**
	 * Passed to the `Constants` builders of the take message in `tryLock`.
	 */
	private int takeMode;


	protected NewMP55Abstract(boolean nouMode, int formatOne, int formatTwo, int formatThree, int takeMode)
	{
		this.nouMode = nouMode;
		this.formatOne = formatOne;
		this.formatTwo = formatTwo;
		this.formatThree = formatThree;
		this.takeMode = takeMode;
	}

	/**
	 * Each `run` iteration dispatches on one of these values, and the handler returns or sets the
	 * next one.
	 */
	enum ConnectionState
	{

		MUST_CLEAN_PIPE,
		MUST_CONNECT,
		CONNECTION_LOST,
		WAITING_FOR_COMMANDS,
		BON_FINISHED,
		SENDING
	}

	/**
	 * Frame scanner states in `readResponse`: after `BEG`, one byte is taken untested, then bytes
	 * until `END`, then two CRC bytes.
	 */
	static final class ScanState
	{

		public static final int START = 1;
		public static final int SEARCHING_FOR_END = 2;
		public static final int SEARCHING_FOR_FIRST_CRC_BYTE = 3;
		public static final int SEARCHING_FOR_SECOND_CRC_BYTE = 4;
	}

	/**
	 * Reads and discards whatever the device sends until `pipeCleanTimeout` ms pass with nothing
	 * available, logging the dropped bytes in hex. Returns `WAITING_FOR_COMMANDS`, or
	 * `MUST_CONNECT` if the stream throws.
	 */
	private ConnectionState cleanPipe()
	{
		StringBuilder sb = new StringBuilder();
		try {
			long start = System.currentTimeMillis();
			while (start + pipeCleanTimeout > System.currentTimeMillis()) {
				int available = inputStream.available();
				if (available > 0) {
					// Restarting the window makes draining end only after quiet, e.g. with data at
					// 0 ms and 300 ms the loop runs until at least 800 ms.
					start = System.currentTimeMillis();
					byte[] data = new byte[available];

					int read = inputStream.read(data);
					for (int i = 0; i < read; i++) {
						sb.append(Integer.toHexString(data[i])).append(" ");
					}
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

					}
				}
			}
			log("PipeCleaned [" + sb.toString() + " ]");

		} catch (Exception e) {
			log("Exception at cleanPipe : " + e.getMessage());
			e.printStackTrace();
			return MUST_CONNECT;
		}
		return WAITING_FOR_COMMANDS;
	}

	public abstract boolean restartSocket();

	public abstract void forceSignalDTR();

	/**
	 * Sends the release message once, then resends the take message and polls `readResponse` for
	 * 100 ms per try, for up to 10 seconds, until a reply other than a timeout arrives. Any reply
	 * that is not a NACK, timeout or garbage is answered with an ACK byte. `readResponse` never
	 * returns null, so callers always get a response object.
	 */
	private NewResponse tryLock(String reason) throws IOException
	{
		NewResponse ret = null;
		log("TryLock : " + reason);

		// In this mode every message is padded with ten 0xFF bytes before it and five after it.
		if (nouMode) {
			byte[] dummy = new byte[1];
			dummy[0] = -1;
			for (int i = 0; i < 10; i++) {
				write(dummy);
			}
			write(Constants.RELEASE_MESSAGE_NOU);


			for (int i = 0; i < 5; i++) {
				write(dummy);
			}

		} else {
			write(Constants.RELEASE_MESSAGE);
		}


		long start = System.currentTimeMillis();

		while (start + 10000 > System.currentTimeMillis()) {

			if (nouMode) {
				byte[] dummy = new byte[1];
				dummy[0] = -1;
				for (int i = 0; i < 10; i++) {
					write(dummy);
				}
				write(Constants.getTakeMessageNouNou(takeMode));


				for (int i = 0; i < 5; i++) {
					write(dummy);
				}
			} else {
				write(Constants.getTakeMessageNou(takeMode));
			}

			// The DTR signal is forced after each take message, before waiting for the reply.
			forceSignalDTR();
			ret = readResponse(100);
			if (ret != null && !ret.isTimeout()) {
				break;
			}
		}
		if (ret == null) {
			ret = new NewResponse();
			ret.setTimeout(true);
		}
		if (ret.isNack()) {
			log("NACK AT TRY LOCK");
		} else if (ret.isTimeout()) {
			log("TIMEOUT AT TRY LOCK");

		} else if (ret.isGarbage()) {
			log("GARBAGE AT TRY LOCK");
		} else {
			// acknowledge the lock
			byte[] data = new byte[1];
			data[0] = Constants.ACK;
			write(data);
		}
		return ret;
	}

	/**
	 * Waits up to `gracePeriod` ms for a first byte. An ACK or NACK byte is the whole reply; `BEG`
	 * starts a frame; any other first byte, or none, yields a timeout response. A frame is
	 * collected from the byte after `BEG` up to `END` plus two CRC bytes. If that does not finish
	 * within 1000 ms of the `BEG`, the result is marked garbage.
	 */
	protected NewResponse readResponse(int gracePeriod) throws IOException
	{
		NewResponse ret = null;
		int available;
		if ((available = waitForAvailable(inputStream, 1, gracePeriod)) > 0) {

			byte b = (byte) inputStream.read();

			if (b == Constants.ACK) {
				// ACK
				ret = new NewResponse();
				ret.setAck(true);
			} else if (b == Constants.NACK) {
				// NACK
				ret = new NewResponse();
				ret.setNack(true);
			} else if (b == Constants.BEG) {
				int state = ScanState.START;

				int crc;
				byte[] data = new byte[8192];
				int index = 0;
				long start = System.currentTimeMillis();
				do {

					// Each inner wait uses `gracePeriod`, while the outer `do` loop is bounded by
					// the 1000 ms frame deadline.
					available = waitForAvailable(inputStream, 1, gracePeriod);
					while (available > 0 && ret == null) {

						b = (byte) inputStream.read();
						available--;
						data[index++] = b;
						switch (state) {
						case ScanState.START:
							state = ScanState.SEARCHING_FOR_END;
							break;

						case ScanState.SEARCHING_FOR_END:
							if (b == Constants.END) {
								state = ScanState.SEARCHING_FOR_FIRST_CRC_BYTE;
							}
							break;

						case ScanState.SEARCHING_FOR_FIRST_CRC_BYTE:
							state = ScanState.SEARCHING_FOR_SECOND_CRC_BYTE;
							break;

						case ScanState.SEARCHING_FOR_SECOND_CRC_BYTE:

							// The CRC covers every stored byte except the last two, which hold the
							// received CRC with the high byte first; a mismatch is only logged,
							// and the data is still returned.
							crc = Crc.crcFast(data, index - 2);
							int received = (short) ((data[index - 2] << 8 & 0xffff00) | (data[index - 1] & 0xff));

							ret = new NewResponse();

							if (crc != received) {
								log(EventType.MESSAGE_ERROR.toString() + " COMPUTED : " + crc + " in message " +
										received + "");
							}
							byte[] msg = new byte[index];

							System.arraycopy(data, 0, msg, 0, index);

							ret.setData(msg);
							break;
						}
					}
				} while (ret == null && start + 1000 > System.currentTimeMillis());
				if (ret == null) {
					ret = new NewResponse();
					ret.setGarbage(true);
				}

			}
		}
		if (ret == null) {
			ret = new NewResponse();
			ret.setTimeout(true);
		}
		return ret;
	}

	/**
	 * Logs only real transitions, so a state that repeats every loop does not flood the log.
	 */
	private void setState(ConnectionState connectionState)
	{

		if (connectionState != state) {
			log("NEW STATE -> " + connectionState);
		}
		state = connectionState;
	}

	@Override
	public void run()

	{
		setName(this.getClass().getName());
		setState(MUST_CONNECT);

		while (mustRun) {

			switch (state) {
			case MUST_CONNECT:

				// The connect result goes to `logger.connected`; on failure the user is notified,
				// and the state stays `MUST_CONNECT` for another attempt.
				boolean ok = restartSocket();
				boolean connected = ok;
				log("SET CONNECTED TO : " + connected);
				logger.connected(connected);
				if (ok) {
					setState(MUST_CLEAN_PIPE);
					log("Connected !");
				} else {
					logger.addLogAndNotifyUser("CONFIGURARE ERONATA PORT SAU PORT INDISPONIBIL ! Remediati si apasati OK !");
					setState(MUST_CONNECT);
				}
				break;

			case MUST_CLEAN_PIPE:
				setState(cleanPipe());
				break;

			case WAITING_FOR_COMMANDS:
				//start print new bon
				if (serie == null) {
					try {

						lastResponse = tryLock("TRY LOCK TO GET SERIAL NUMBER");

					} catch (IOException e) {
						e.printStackTrace();
						setState(CONNECTION_LOST);
					}

					if (lastResponse != null && lastResponse.isCorectResponse()) {

						ArrivedMessage msg = parseResponse(lastResponse);
						if (msg == null) {
							setState(this.state);
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					break;
				} else {
					// `startNewBon` returns `SENDING` once products are queued, or otherwise the
					// state to continue from.
					setState(startNewBon());
				}
				break;

			case SENDING:

				setState(processQueue());
				break;

			// Marking the communication error makes the next `processQueue` call verify the
			// pending item instead of blindly resending it; then the user is notified and the
			// connection is rebuilt.
			case CONNECTION_LOST:
				log(" > CONNECTION LOST . ");
				setCommErrOccured(true);
				logger.addLogAndNotifyUser("Lipsa hartie sau Z nescos sau casa de marcat deconectata sau neconfigurata. " +
										"Corectati si apoi apasati OK");
				setState(MUST_CONNECT);
				break;

			case BON_FINISHED:

				// The finished receipt leaves `bonsQueue` only here, not when `startNewBon`
				// fetched it. The receipt and Z numbers default to -1 when no type-A reply was
				// recorded.
				if (currentBon != null) {
					MP55Impl.CASA_EXPLAIN_MESSAGES explain = null;
					Bon bon = currentBon;

					bonsQueue.removeBon(bon);
					explain = MP55Impl.CASA_EXPLAIN_MESSAGES.BON_SELLED_NORMALLY;
					int nrBon = -1;
					int nrZ = -1;


					if (bonInfo != null) {
						nrBon = bonInfo.getNrBon();
						nrZ = bonInfo.getNrZ();
					} else {
						log("BON INFOS IS NULL : THIS SHOULDN'T HAPPEN !!!");
					}

					bon.setCasaExplain(explain);
					bon.setCasaBon(nrBon + "");
					bon.setCasaZ(nrZ + "");
					feedbackList.addBon(bon);
					// The last argument tells the listener whether `bonsQueue` is now empty.
					userNotifiyInterface.bonFinished(nrBon, nrZ,
							bon.getIdOrder(), bon.getOrderIdentifier(), ecrId,
							bonsQueue.getQueBoonSize() <= 0);
					log("Bonul s-a sters din fisierul 'outQue'.  Reason : normal operation" +
							". Bon follows " + bon + "\n");


					// Clearing these lets `startNewBon` fetch the next receipt and record fresh
					// receipt info for it.
					productQueue.clear();

					currentBon = null;
					bonInfo = null;

				}
				setState(WAITING_FOR_COMMANDS);

				break;
			}
		}

		System.out.println("Stopping thread : " + this.getName());
	}

	/**
	 * Every read of the flag is logged, including the one inside `processQueue`.
	 */
	public boolean isCommErrOccured()
	{
		log("COMM ERROR : " + commErrOccured);
		return commErrOccured;
	}

	public void setCommErrOccured(boolean commErrOccured)
	{
		log("SET COMM ERROR : " + commErrOccured);
		this.commErrOccured = commErrOccured;
	}

	public abstract boolean licenceDriver(String serie);

	/**
	 * Logs the reply as text and hex, then parses it with `Wrapper.parse`. It returns null for an
	 * error message or missing data. The first non-empty serial is kept only if `licenceDriver`
	 * accepts it. A type-A reply updates `lastTotalMessage`, and the first one per receipt becomes
	 * `bonInfo` and is reported through `newBonStarted`.
	 */
	private ArrivedMessage parseResponse(NewResponse response)
	{
		ArrivedMessage ret;
		byte[] data = response.getData();
		if (data != null) {
			String allBytes = TextUtils.getHexString(data, true);
			log("TAKE RESPONSE : \"" + new String(data) + "\" bytes : [" + allBytes + "]");
			ret = Wrapper.parse(data, data.length);

			if (ret.isError_Message()) {
				return null;
			}

			if (serie == null) {
				log("CURRENT SERIE IS NULL, GO FWD WITH LICENSING");
				String newSerie = ret.getSeria();
				log("NEW SERIE : " + newSerie);
				if (newSerie != null && newSerie.length() > 0) {
					if (licenceDriver(newSerie)) {
						serie = newSerie;
						log("SET SERIE TO " + serie);
					}
				}
			}

			if (ret.isType_A()) {

				log("TAKE RESPONSE = OK");
				lastTotalMessage = ret;

				if (bonInfo == null) {
					log("SET BON INFOS : [" + ret + "]");
					bonInfo = ret;
					logger.newBonStarted(bonInfo.getNrZ(), bonInfo.getNrBon());
				}
			} else {
				log("TAKE RESPONSE NOT \"A\" : " + response);
			}
			return ret;
		} else {
			log("RECEIVED LOCK WITH NULL data[] . This shouldn't happen");
			new Exception().printStackTrace();
		}
		return null;
	}

	/**
	 * First settles a `currentProduct` left over from a failed call, then sends the head of
	 * `productQueue` and verifies it through the totals. It returns `BON_FINISHED` when the queue
	 * is empty, and `SENDING` to keep going.
	 */
	private ConnectionState processQueue()
	{

		if (currentProduct != null) {
			log("CURRENT COMMAND NOT NULL . INITIATING CHECK PROCEDURE");

			//sanity checks
			if (currentProduct.isSentToEcr()) {
				if (currentProduct.isConfirmedByEcr()) {
					//PANIC !
					log("un produs sent si confirmed nu are ce cauta in coada. " + currentProduct);
				} else {
					//remove : produsul a fost printat ok dar nu am prins totalul (ex. pastrare echilibru
					// lock)

					if (isCommErrOccured()) {
						boolean ok = false;
						switch (currentProduct.getItemType()) {
						// Comment, drawer and copy commands do not change the receipt total, so
						// they cannot be verified and are taken as done.
						case COMMENTS:
						case SERTAR:
						case COPIE:
							ok = true;
							break;

						default:
							try {
								lastResponse = tryLock("TRY LOCK TO CHECK IF LAST COMMAND WAS ACTUALLY " +
										"EXECUTED");

							} catch (IOException e) {
								e.printStackTrace();
								return CONNECTION_LOST;
							}
							ArrivedMessage msg = null;
							if ((msg = parseResponse(lastResponse)) != null) {

								if (lastResponse.isCorectResponse()) {
									double previousTotal = 0;
									if (previousTotalMessage != null) {
										previousTotal = previousTotalMessage.getTotal();
									}
									double currentTotal = lastTotalMessage.getTotal();
									boolean diferentiate = true;

									if (currentProduct.getItemType() == MessageTypes.PRODUCT) {

										// A zero-value line, e.g. price 0 with quantity 3, leaves
										// the total unchanged, so an unchanged total proves
										// nothing for it.
										double price = FloatUtils.roundDoubleUp(FloatUtils.roundDoubleUp(currentProduct.getItemPrice(), 2) *
												FloatUtils.roundDoubleUp(currentProduct.getItemQuantity(), 2), 2);
										if (price == 0d) {
											diferentiate = false;
										}
									}

									// For a TOTAL that already failed, a previous total of 0 can
									// mean the receipt was already closed, so an equal total is
									// not treated as failure.
									if (currentProduct.getItemType() == MessageTypes.TOTAL) {
										if (previousTotal == 0 && currentProduct.getErrCount() > 0) {
											diferentiate = false;
										}
									}

									if (currentProduct.getItemType() == MessageTypes.ZGOLIRE ||
											currentProduct.getItemType() == MessageTypes.X ||
											currentProduct.getItemType() == MessageTypes.BLOCARE_TASTATURA ||
											currentProduct.getItemType() == MessageTypes.DEBLOCARE_TASTATURA) {
										diferentiate = false;
									}

									log("RECOVERY CHECK : CHECKING TOTALS : OLD TOTAL : " + previousTotal +
											" NEW TOTAL : " + currentTotal + " MUST CHECK : " +
											(diferentiate));

									// Equal totals mean the item was not registered; `ok` stays
									// false and the item remains at the head to be resent.
									if (diferentiate && previousTotal == currentTotal) {
										log("RECOVERY CHECK : TOTAL IS NOT MODIFIED !! WILL RETRY PRODUCT !!");
										ok = false;
									} else {
										log("RECOVERY CHECK : COMMAND WAS ACTUALLY EXECUTED BEFORE COMM " +
												"LOST . GOOD. JUST REMOVING FROM QUEUE !!");
										//the command was actually executed before con lost

										ok = true;
									}
								} else {
									// check again for lock
									return SENDING;

								}
							} else {
								// check again for lock
								return SENDING;

							}
						}
						if (ok) {
							currentProduct.setConfirmedByEcr(true);
							productQueue.remove(0);
							currentProduct = null;
						}
					} else {
						// Without a communication error, a sent but unconfirmed item has had
						// unchanged totals more than `maxRetries` times; a TOTAL is dropped, and
						// for other items the user decides.
						if (currentProduct.getErrCount() > maxRetries) {
							if (currentProduct.getItemType() == MessageTypes.TOTAL) {
								log("RECOVERY CHECK : (SUB?)TOTAL ERR COUNT IS " + currentProduct.getErrCount() +
										" . Remove from queue ");
								productQueue.remove(0);
							} else {
								if (!logger.addLogAndASKUser("PRODUSUL " + currentProduct +
										" ARE DEJA " + maxRetries + " INCERCARI DE TIPARIRE . VREI SA MAI" +
										" INCERC (daca apesi NU voi sari peste acest produs) ")) {
									productQueue.remove(0);
								} else {
									currentProduct.resetErrCount();
									logger.addLogAndNotifyUser("REMEDIAZA CAUZA SI APASA OK . DACA PROBLEMA PERSISTA " +
											"SARI PESTE PRODUS ");
								}
							}

							// Clearing `currentProduct` makes the next call start again from
							// whatever is now at the head of the queue.
							currentProduct = null;
							return SENDING;
						}
					}
				}

			} else {
				// An item that has never been acknowledged and has failed more than `maxRetries`
				// times is dropped or retried as the user chooses.
				if (currentProduct.getErrCount() > maxRetries) {
					if (!logger.addLogAndASKUser("PRODUSUL " + currentProduct.getSource() +
							" NU ESTE ACCEPTAT DE CASA DE MARCAT ! VREI SA MAI INCERC (daca apesi NU voi" +
							" sari peste acest produs) ")) {
						productQueue.remove(0);
					} else {
						currentProduct.resetErrCount();
						logger.addLogAndNotifyUser("REMEDIAZA CAUZA SI APASA OK . DACA PROBLEMA PERSISTA " +
								"SARI PESTE PRODUS ");
					}
					currentProduct = null;
					return SENDING;
				}

			}

		}
		// The error flag is cleared once any leftover item has been handled.
		setCommErrOccured(false);
		if (productQueue.size() > 0) {
			log("SENDING FROM QUEUE");
			ArrivedMessage msg = null;
			// An existing correct lock is reused; otherwise a new one is taken, and a reply that
			// cannot be parsed keeps the current state so the next loop retries.
			if (lastResponse == null || (lastResponse != null && !lastResponse.isCorectResponse())) {

				try {
					lastResponse = tryLock("TRY LOCK BECAUSE LAST LOCK IS NULL OR INCORRECT");

					if ((msg = parseResponse(lastResponse)) == null) {
						return state;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return CONNECTION_LOST;
				}
			}
			if (lastResponse.isCorectResponse()) {
				currentProduct = productQueue.get(0);
				try {
					int cc = 0;
					boolean timeoutReceived = false;
					// Up to eight sends under the same lock. A NACK resends, a timeout stops the
					// loop, garbage leads to draining the pipe, and an ACK leads to verification
					// and an immediate return.
					for (cc = 0; cc < 8; cc++) {

						log("COMMAND TO ECR : " + currentProduct.getSource());

						write(currentProduct.getRawMessage());
						NewResponse response = readResponse(150);
						if (response.isAck()) {
							log("RECEIVED ACK");
							currentProduct.setSentToEcr(true);

							// The baseline total is read before the verification lock replaces
							// `lastTotalMessage`, and it is kept in `previousTotalMessage` for a
							// later recovery check.
							double oldTotal = lastTotalMessage.getTotal();
							previousTotalMessage = lastTotalMessage;
							lastResponse = tryLock("TRY LOCK TO CHECK PRODUCT PRINTED OK !!");
							if (lastResponse.isCorectResponse()) {
								msg = parseResponse(lastResponse);
								if (msg != null) {

									double newTotal = msg.getTotal();

									switch (currentProduct.getItemType()) {
									case COMMENTS:
									case SERTAR:
									case COPIE:
										currentProduct.setConfirmedByEcr(true);
										productQueue.remove(0);
										currentProduct = null;
										break;

									default:
										boolean diferentiate = true;

										if (currentProduct.getItemType() == MessageTypes.PRODUCT) {
											// compare the price rounded to 2 decimals
											double price = FloatUtils.roundDoubleUp(FloatUtils.roundDoubleUp(currentProduct.getItemPrice(), 2) *
													FloatUtils.roundDoubleUp(currentProduct.getItemQuantity(), 2), 2);
											if (price == 0d) {
												diferentiate = false;
											}
										}
										if (currentProduct.getItemType() == MessageTypes.TOTAL && oldTotal == 0
												&& currentProduct.getErrCount() > 0) {
											diferentiate = false;
										}

										if (currentProduct.getItemType() == MessageTypes.ZGOLIRE ||
												currentProduct.getItemType() == MessageTypes.X ||
												currentProduct.getItemType() == MessageTypes.BLOCARE_TASTATURA ||
												currentProduct.getItemType() == MessageTypes.DEBLOCARE_TASTATURA) {
											diferentiate = false;
										}

										log("CHECKING TOTALS : OLD TOTAL : " + oldTotal + " NEW TOTAL : " +
												newTotal + " MUST CHECK : " + (diferentiate));

										// For example, with an old total of 10.00 and a product of
										// 2.50 x 1, the new total should be 12.50; if it is still
										// 10.00, the error count rises and the item stays at the
										// head to be resent on the next call.
										if (diferentiate && oldTotal == newTotal) {
											log("TOTAL IS NOT MODIFIED !! WILL RETRY PRODUCT AND INCREASE " +
													"ERR COUNT !!");
											currentProduct.increaseErrCount();
										} else {
											currentProduct.setConfirmedByEcr(true);
											productQueue.remove(0);
											currentProduct = null;
										}
										break;
									}

								} else {
									// check again for lock
									return SENDING;
								}
							} else {
								return CONNECTION_LOST;
							}
							return SENDING;
						} else if (response.isNack()) {
							log("RECEIVED NACK. RETRY WITH CURRENT LOCK! RETRY INDEX : " + cc);
						} else if (response.isTimeout()) {
							log("TIMEOUT. INVALIDATING LOCK, start over !");
							timeoutReceived = true;
							break;
						} else if (response.isGarbage()) {
							log("RECEIVED GARBAGE.");
							return MUST_CLEAN_PIPE;
						}
					}
					// With no timeout, all eight attempts ended without an ACK, so the item's
					// error count rises; a timeout instead flags a communication error for the
					// recovery check.
					if (!timeoutReceived) {
						log("received NACK 8 times in a row for command " + currentProduct + " !! " +
								"WILL TRY AGAIN WITH NEW LOCK AND INCREASE ERR COUNT !!");
						currentProduct.increaseErrCount();
					} else {
						setCommErrOccured(true);
					}
					// Dropping the lock forces `tryLock` before the next send.
					lastResponse = null;
					return SENDING;
				} catch (IOException e) {
					e.printStackTrace();
					return CONNECTION_LOST;
				}
			} else {
				return CONNECTION_LOST;
			}
		}
		return BON_FINISHED;
	}

	private void log(String message)
	{

		logger.addLog(state + ": " + message);
	}

	/**
	 * Runs only when `productQueue` is empty. It peeks at the next receipt in `bonsQueue`, takes a
	 * lock, and copies that receipt's products into the queue. If the device still shows an
	 * unfinished total from an earlier receipt, it sends a total to close it, notifies the user
	 * and returns `WAITING_FOR_COMMANDS`, so the same receipt is tried again on the next pass.
	 */
	private ConnectionState startNewBon()
	{
		if (productQueue.size() <= 0) {
			Bon bon;
			if (bonsQueue.getQueBoonSize() > 0 && (bon = (Bon) bonsQueue.getBon()) != null) {
				try {

					// `bonInfo` is cleared before locking, so the reply to this lock becomes the
					// new receipt's info.
					bonInfo = null;
					lastResponse = tryLock("TRY LOCK - START PRINTING NEW RECEIPT");
				} catch (IOException e1) {
					e1.printStackTrace();
					return CONNECTION_LOST;
				}



				ArrivedMessage message = parseResponse(lastResponse);

				if (message == null) {
					return this.state;
				}

				// A leftover `currentBon` is only logged; the new receipt's products are still
				// appended.
				if (currentBon != null) {
					log("AM BON ANTERIOR NEFINALIZAT . AS PUTEA SA-L ANULEZ PRODUS CU PRODUS !");
				} else {
					if (lastTotalMessage != null && lastTotalMessage.hasTotalRest()) {
						log("WARNING : PREVIOUS BON IS NOT CLOSED. FORCE CLOSE WITH TOTAL");
						try {

							write(Wrapper.buildTotal().getRawMessage());
						} catch (IOException e) {
							e.printStackTrace();
							return CONNECTION_LOST;
						}
						logger.addLogAndNotifyUser("AM INCHIS FORTAT BONUL ANTERIOR ( FACETI PROCES " +
								"VERBAL !! )");
						return WAITING_FOR_COMMANDS;
					}
				}

				productQueue.addAll(bon.getProducts());

				currentBon = bon;
				return SENDING;
			}
			// With nothing to print, a 100 ms pause keeps the `WAITING_FOR_COMMANDS` loop from
			// spinning.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return WAITING_FOR_COMMANDS;
		} else {
			return SENDING;
		}
	}

	/**
	 * Each message is logged in hex, then written and flushed at once so the device sees it before
	 * the reply is awaited.
	 */
	private void write(byte[] message) throws IOException
	{
		String callingMsg = TextUtils.getHexString(message, true);

		log("WRITING: [" + callingMsg + "]");
		outputStream.write(message);
		outputStream.flush();
	}


	/**
	 * Polls every 10 ms until bytes are available or `grace` ms have passed, then returns the last
	 * count read; callers treat only a value above zero as data present.
	 */
	private static int waitForAvailable(InputStream is, int atLeast, long grace) throws IOException
	{
		long start = System.currentTimeMillis();
		int available = -1;
		while (start + grace > System.currentTimeMillis() &&
				(available = is.available()) <= 0) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		return available;
	}

	/**
	 * Validates the input lines with `BonValidator`, converts each line to a `Product`, and queues
	 * a `Bon` only if at least one item is printable. It returns a running estimate of the value:
	 * products add price times quantity, and markups and discounts apply their percent to the sum
	 * so far. For example, 10 x 2 = 20 with a 10 percent discount returns 18. Invalid input
	 * returns 0.
	 */
	public double process(String input, int idOrder, String orderIdentifier, Map<Integer,
										Integer> ratesMap)
	{
		log("Requesting sell:\n" + input);
		Vector<String> lines = Utils.getLines(input);
		double ret = 0;
		boolean totalFound = false;
		if (BonValidator.correctBon(lines)) {
			Bon bon;
			LinkedList<Product> printable = new LinkedList<Product>();
			for (String line : lines) {
				boolean add = true;
				Product msg = Wrapper.getMessageFromString(line, formatOne, formatTwo, formatThree, ratesMap);
				if (msg != null) {
					if (msg.getItemType().equals(MessageTypes.PRODUCT)) {
						ret += msg.getItemPrice() * msg.getItemQuantity();
					} else if (msg.getItemType().equals(MessageTypes.TOTAL)) {
						//add bon CUI
						if (!totalFound) {
							// Before the first TOTAL only, a pending customer ID from `EcrLogic`
							// is inserted as an extra line, and the pending value is then cleared
							// so it prints on one receipt.
							String cui = EcrLogic.getInstance().getNextBonCUI();
							if (Validators.correctString(cui)) {

								// The inserted line is parsed with zero formats and no rates map.
								String toBeAdded = "P,1,______,_,__;" + cui + ";;;;;";
								Product forced = Wrapper.getMessageFromString(toBeAdded,
										0, 0, 0, null);
								printable.add(forced);
								EcrLogic.getInstance().setNextBonCUI(null);
							}
						}
						totalFound = true;
					} else if (msg.getItemType().equals(MessageTypes.ADAOS)) {
						// Because the percent applies to the sum so far, order matters: 20
						// followed by a 10 percent markup gives 22, and a later 5 x 1 product
						// brings it to 27.
						ret += (msg.getPercent() / 100.0) * ret;
					} else if (msg.getItemType().equals(MessageTypes.DISCOUNT)) {
						ret -= (msg.getPercent() / 100.0) * ret;
					} else if (msg.getItemType().equals(MessageTypes.SERTAR)) {
						// drawer commands are always added
					} else if (msg.getItemType().equals(MessageTypes.COMMENTS)) {
						// Comment lines are printed only when that function is licensed; otherwise
						// they are skipped.
						add = EcrLicenseVerifier.getInstance().isFunctionLicensed(EcrLicenseVerifier
								.FUNCTION.printCodFiscalEnabled);
					}

					if (add) {
						printable.add(msg);
					}
				}
			}
			if (printable.size() > 0) {
				bon = new Bon(printable, idOrder, orderIdentifier);
				bon.setSource(input);
				bonsQueue.addBon(bon);
				bonsProcessed++;
			}
		}
		return ret;
	}


}
