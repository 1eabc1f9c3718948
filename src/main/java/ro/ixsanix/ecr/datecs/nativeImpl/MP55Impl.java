/*
 * Drives a cash register over its serial protocol: startSelling takes bons from productsList and
 * sellBon sends each product through sellProduct. Every sale first gets a status message, the
 * "lock", by sending TAKE_MESSAGE_BK until a type A reply arrives. It then writes the product
 * until an ACK comes, releases, fetches a fresh status, and treats a changed Z/bon/index key as
 * the confirmation. The cached lock, nrBon and nrZ, and the anulareBon flag are shared by all of
 * these methods. releaseLock must run before a new status is wanted, because getLock keeps
 * returning the cached one until it is cleared.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.util.Date;
import java.util.Vector;

import ro.ixsanix.ecr.EcrFeedbackInterface;
import ro.ixsanix.ecr.EcrLogic;
import ro.prinezo.utils.noarch.Logger;

public class MP55Impl extends EcrImpl implements MP55Interface {
	/**
	 * The last status message, which getLock keeps reusing until clearLock or releaseLock sets it
	 * back to null.
	 */
	private ArrivedMessage lock;
	/**
	 * When true, the check after each bon sends a total even if the status reports no total left.
	 */
	private boolean forceTotal = true;
	/**
	 * Set by setAnulareBon and consumed by the next verifyTotal, which resets it and throws
	 * DoNotProcessCurrentBonException so the current bon is dropped.
	 */
	private boolean anulareBon = false;

	@Override
	public void setAnulareBon(boolean anulareBon) {
		this.anulareBon = anulareBon;
	}

	public boolean isForceTotal() {
		return forceTotal;
	}

	public MP55Impl(Vector testParams, int id, Vector<EcrFeedbackInterface> feedbackList, boolean verbose, PortSettingsPureJava.SerialLibrary libraries) {
		super(testParams, id, feedbackList, verbose, libraries);
	}

	@Override
	public void setForceTotal(boolean forceTotal) {
		this.forceTotal = forceTotal;
	}

	/**
	 * Returns true or throws, so that every polling loop stops as soon as the ECR is no longer
	 * running.
	 */
	private boolean ensureRunning() throws CasaClosedException {
		if (!isRunning()) {
			throw new CasaClosedException();
		}

		return true;
	}

	/**
	 * The bon and Z numbers from the latest status message, updated in sellProduct and stamped on
	 * the bons that are recorded.
	 */
	private int nrBon = 0;
	private int nrZ = 0;

	public enum CASA_EXPLAIN_MESSAGES {
		BON_SELLED_NORMALLY(1), BON_IN_QUEUE_WHEN_DRIVER_STARTED(2), BON_CLOSED_COMMAND_F(3), BON_SKIPPED_BECAUSE_CMDLINE_PARAM(4), BON_FAILED(5);
		private int code;

		CASA_EXPLAIN_MESSAGES(int code) {
			this.code = code;

		}

		public final int getCode() {
			return code;
		}
	}

	/**
	 * Marks the bon sold in productsList, stores the outcome code and the register numbers as
	 * strings (-1 for skipped bons), adds it to feedbackList and notifies listeners.
	 */
	private void recordBon(CASA_EXPLAIN_MESSAGES message, Bon bon, int nrBon2, int nrZ2, boolean addToFeedback) {
		productsList.selled(bon);
		bon.setCasaExplain(message);
		bon.setCasaBon(nrBon2 + "");
		bon.setCasaZ(nrZ2 + "");
		feedbackList.addBon(bon);
		notifyListeners(message, bon, nrBon2, nrZ2, addToFeedback);
	}

	@Override
	protected void startSelling() {
		Logger.logVerbose(this, "ECR " + id + " : " + "STARTING TO SELL");
		Utils.startEcrLoggsArchivatorThread(id);

		// The loop leaves only through CasaClosedException, which stops the ECR;
		// DoNotProcessCurrentBonException just moves on to the next bon.
		while (true) {
			// loop until CasaClosedException is thrown.
			try {
				Bon bon = productsList.nextBon();
				// skipBons is a static counter, and each skipped bon lowers it by one and is
				// recorded with -1 numbers, with addToFeedback false.
				if (EcrLogic.skipBons > 0) {
					EcrLogic.skipBons--;
					recordBon(CASA_EXPLAIN_MESSAGES.BON_SKIPPED_BECAUSE_CMDLINE_PARAM, bon, -1, -1, false);
					System.out.println("Skipping bon!");
					continue;
				}
				// The time is taken before selling so that saveLogs gets the start time of this
				// bon.
				Date date = new Date();
				sellBon(bon);
				// Records the bons sellBon returned without recording (unlicensed, cancelled
				// before the last product); a recorded bon has its explain code set.
				if (bon != null && bon.getCasaExplain() == null) {
					recordBon(CASA_EXPLAIN_MESSAGES.BON_IN_QUEUE_WHEN_DRIVER_STARTED, bon, nrBon, nrZ, true);
				}
				logger.saveLogs(date);
			} catch (CasaClosedException e) {
				Logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>>> ECR " + id + " : " + "CLOSED <<<<<<<<<<<<<<<<<<<<<<<<<");
				stop();
				break;
			} catch (DoNotProcessCurrentBonException e) {
				continue;
			}
		}
	}

	/**
	 * A null bon returns at once, and an unlicensed register gets the no-license message and a
	 * total without any product being sent.
	 */
	private void sellBon(Bon bon) throws CasaClosedException, DoNotProcessCurrentBonException {
		if (bon == null) {
			logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>  ECR " + id + " : " + "BON == NULL " + "<<<<<<<<<<<<<<<<<<<<");
			return;
		}

		logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>  ECR " + id + " :" + "BON START <<<<<<<<<<<<<<<<<<<<<<<<<<");
		logger.logVerbose(this, bon.getSource());
		boolean aProductWasSold = false;

		// Drops any lock left over from the last bon so that the total check before selling works
		// on a fresh status.
		releaseLock();
		printTotalBefore();
		boolean licensed = licenseInstance.isLicensed();
		if (!licensed) {
			logger.logVerbose(this, " ECR " + id + " :" + "HAVE NO LICENSE");
			sellProduct(wrapper.buildNoLicenseMessage());
			sellProduct(Wrapper.buildTotal());
			return;
		}
		Vector soldProducts = new Vector();

		try {
			Vector products = bon.getProducts();
			for (int i = 0; i < products.size(); i++) {
				Product currentProduct = (Product) products.get(i);
				// The bon is recorded as sold normally just before its last product is sent; with
				// 3 products that happens at i = 2. A bon with no products is not recorded here,
				// so startSelling records it.
				if (i + 1 == products.size()) {
					recordBon(CASA_EXPLAIN_MESSAGES.BON_SELLED_NORMALLY, bon, nrBon, nrZ, true);
				}
				int result;
				// sellProduct returns 0 for sold, 1 for no status before writing, 2 for no status
				// before confirming, 3 when the user chose to cancel the bon and 4 when the user
				// chose to ignore the product.
				if ((result = sellProduct(currentProduct)) == 0) {
					aProductWasSold = true;
					soldProducts.add(currentProduct);
				} else {
					// product not sold, analyze why ?
					logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>>  NOT SUCCESS  <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
					if (result == 1) {
						logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>> CLOSED BEFORE SELL <<<<<<<<<<<<<<<<<<<<<<<");
						throw new CasaClosedException();

					} else if (result == 2) {
						logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>> CLOSED BEFORE CONFIRM <<<<<<<<<<<<<<<<<<<<<<");
						throw new CasaClosedException();

					} else if (result == 3) {
						logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>> ANULARE BON <<<<<<<<<<<<<<<<<<<<<<<<<<");
						cancelBon(soldProducts);
						return;
					} else if (result == 4) {
						logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>> IGNORED PRODUCT <<<<<<<<<<<<<<<<<<<<<<<<<<");
					}
				}
			}
		} catch (CasaClosedException e) {
			// The bon is recorded as closed only if at least one product was confirmed, and the
			// exception is rethrown so that startSelling stops the ECR.
			if (aProductWasSold) {
				recordBon(CASA_EXPLAIN_MESSAGES.BON_CLOSED_COMMAND_F, bon, nrBon, nrZ, true);
			} // else bon not sold !!
			throw e;
		}
		// After the products, the total check uses forceTotal, and then the lock is released for
		// the next bon.
		printTotalAfter();
		releaseLock();
	}

	/**
	 * Sends the cancel items that Wrapper builds for the products confirmed so far and stops at
	 * the first result of 1 or 2. A closing total is sent whether or not all of them went through.
	 */
	private void cancelBon(Vector soldProducts) throws CasaClosedException {
		logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>>>> ANULATING BON <<<<<<<<<<<<<<<<<<<<<<<<<");
		releaseLock();
		Vector v = Wrapper.getAnulareForProducts(soldProducts);
		int result = 0;
		for (int i = 0; i < v.size(); i++) {
			Product p = (Product) v.get(i);
			result = sellProduct(p);
			if (result == 2 || result == 1) {
				logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> ANULARE NU A REUSIT <<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> SCOT TOTALUL SI GATA <<<<<<<<<<<<<<<<<<<<<<<<<<<");
				break;
			}

		}
		releaseLock();
		sellProduct(Wrapper.buildTotal());

	}

	private int sellProduct(Product product) throws CasaClosedException {
		double oldTotal = 0;
		int nr_greseli = 0;

		logger.logVerbose(this, "\n");

		logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>>  ECR " + id + " : " + "SELLING START <<<<<<<<<<<<<<<<<<<<<<<<");
		logger.logVerbose(this, ">>>>>>>>>>> PRODUCT: " + product.getSource() + " <<<<<<<<<");

		while (true) {
			String oldKey = null;
			// acquire lock
			int retry = 3;
			while (true) {

				ensureRunning();
				if (retry <= 0) {
					break;
				}

				ArrivedMessage message;

				if ((message = getLock()) == null) {
					return 1;
				} else if (message.isError_Message()) {
					logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> THIS IS ERROR MESSAGE(B or F) <<<<<<<<<<<<<<<<<<<<<<<<");
					logger.logVerbose(this, ">>>>> " + message);
					clearLock();
					continue;
				}
				logger.setNrZ(message.getNrZ());
				logger.setNrBon(message.getNrBon());
				nrBon = message.getNrBon();
				nrZ = message.getNrZ();

				oldTotal = message.getTotal();
				// The key is Z, bon and index joined by underscores, e.g. "12_340_5". oldKey is
				// reset on each pass of the outer loop, and if a later status in the same pass
				// shows a different key, the product is taken as already registered and 0 is
				// returned without writing it again.
				String newKey = messageKey(message);

				if (oldKey == null) {
					oldKey = newKey;
				} else {
					if (!oldKey.equals(newKey)) {
						logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>>>> DUBLARE DETECTATA <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
						return 0;// fake success.
					}
				}

				logger.logVerbose(this, message.toString());

				boolean sold = false;
				// Up to 8 writes are made, each followed by read(100), and the first ACK ends both
				// loops through sold.
				for (int j = 0; j < 8; j++) {
					logger.logVerbose(this, ">> retry index = " + j);
					write(product.getRawMessage());
					ArrivedMessage m = read(100);
					logger.logVerbose(this, m.toString());
					// type 0: the product was acknowledged
					if (m.getType() == ArrivedMessage.TYPE_ACK) {
						sold = true;// will break outer loop too

						break;
					}
				}

				if (sold) {
					break;
				}
				clearLock();// will try again
				retry--;
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
				}
			}

			// confirm the sale
			logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> SELLED, CONFIRMING... <<<<<<<<<<<<<<<<<<<<<<<<");

			// The lock is released and cleared so that getLock fetches a new status, whose key is
			// compared with oldKey.
			releaseLock();
			clearLock();
			ArrivedMessage m;
			if ((m = getLock()) == null) {
				return 2;
			} else if (m.isError_Message()) {
				logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> CONFIRM: THIS IS ERROR MESSAGE(B or F) <<<<<<<<<<<<<<<<<<<<<<<<");
				logger.logVerbose(this, ">>>>> " + m);
				// nr_greseli counts error statuses over the whole call. Up to 10 of them restart
				// the sale, and the 11th copies its own key into oldKey, so the compare below
				// fails and the user is asked.
				nr_greseli++;
				if (nr_greseli <= 10) {
					// start over: acquire the lock and sell the product again
					continue;
				}
				// too many errors: the key check below fails and the user is asked
				logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> NUMBER OF ERROR ATTEMPTS REACHED THE LIMIT, SHOWING ERROR DIALOG <<<<<<<<<<<<<<<<<");
				oldKey = messageKey(m);
			}
			String confirmKey = messageKey(m);
			boolean messedUpCasaDeMarcatVeche = false;
			// For PRODUCT items an unchanged total means the item was not added. The exceptions
			// are a price times quantity of at most 0.0001 (e.g. price 0, quantity 3) or a total
			// of -1, which is logged as a register without a total field.
			if (product.getItemType() == MessageTypes.PRODUCT) {
				// PRODUCTS
				double totalNou = m.getTotal();
				logger.logVerbose(this, "AVEM UN PRODUCT : OLD TOTAL : " + oldTotal + " NEW TOTAL : " + totalNou);
				if (totalNou == oldTotal) {

					if (oldTotal != -1) {
						double pretProdus = product.getItemPrice();
						double cantProdus = product.getItemQuantity();
						double valoareTota = pretProdus * cantProdus;
						logger.logVerbose(this, "PRODUCT PRICE " + pretProdus + " qty : " + cantProdus + " value : " + valoareTota);
						if (valoareTota <= 0.0001) {
							logger.logVerbose(this, "PRODUCT VALUE IS ZERO. OK !!");
						} else {
							logger.logVerbose(this, "TOTAL IS WRONG !! ");
							messedUpCasaDeMarcatVeche = true;
						}
					} else {
						logger.logVerbose(this, "CASA DE MARCAT FOAAARTE VECHE . NU AM CAMP DE TOTAL !! ");
					}

				}
			}
			// The sale counts as confirmed only if the key changed and the total check did not
			// fail.
			if (!oldKey.equals(confirmKey) && !messedUpCasaDeMarcatVeche) {
				logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> CONFIRMED <<<<<<<<<<<<<<<<<<<<<<<<<<<");
				return 0;
			} else {
				logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>> CONFIRM FAILED <<<<<<<<<<<<<<<<<<<<<<<<<");
				clearLock();
				// product not printed. I should warn user and ask weather to
				// retry or to ignore
				Logger.logVerbose(this, "ECR INTERFACE: PRODUCT PRINT FAILED");
				// The user's answer maps 2 to 4 (ignore) and 1 to 3 (cancel bon), and any other
				// answer repeats the whole sale.
				int result = ecrInterface.failedPrint(product.clone());
				if (result == 2) {
					Logger.logVerbose(this, "ECR INTERFACE: user choose IGNORE PRODUCT");
					return 4;
				} else if (result == 1) {
					Logger.logVerbose(this, "ECR INTERFACE: user choose ANULARE BON");
					return 3;
				} else {
					Logger.logVerbose(this, "ECR INTERFACE: user choose RETRY PRODUCT");
					continue;// to sell
				}
			}

		}

	}

	/**
	 * Before a bon, a total is sent only if the status reports a total left over.
	 */
	protected void printTotalBefore() throws CasaClosedException, DoNotProcessCurrentBonException {
		logger.logVerbose(this, "\n");
		logger.logVerbose(this, "TOTAL CHECK BEFORE SELL");
		verifyTotal(false);

	}

	protected void printTotalAfter() throws CasaClosedException, DoNotProcessCurrentBonException {
		logger.logVerbose(this, "\n");
		logger.logVerbose(this, "TOTAL CHECK AFTER SELL");
		verifyTotal(forceTotal);
	}

	/**
	 * Fetches a status while skipping error ones, with a release after each, and checks anulareBon
	 * after every fetch. When a total is needed, it sells a built TOTAL and clears the lock; the
	 * result is only logged.
	 */
	private void verifyTotal(boolean force) throws CasaClosedException, DoNotProcessCurrentBonException {
		logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> VERIFYING TOTAL START <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		ArrivedMessage message;
		while (true) {
			message = getLock();
			if (anulareBon) {
				anulareBon = false;
				throw new DoNotProcessCurrentBonException();
			}
			if (message.isError_Message()) {
				logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> THIS IS ERROR MESSAGE <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				releaseLock();
				continue;
			}
			break;
		}
		if (message == null) {
			clearLock();
			return;
		}
		String msg;
		if (force) {

			msg = ">>>>>>>>> FORCED TOTAL FOR: " + message.getSourceBytesAsString();
			Logger.logVerbose(this, msg);
			logger.logVerbose(this, msg);
		} else {
			msg = ">>>>>>>>> GETTING TOTAL FROM THIS: " + message.getSourceBytesAsString();
			Logger.logVerbose(this, msg);
			logger.logVerbose(this, msg);
		}
		if (!force && !message.hasTotalRest()) {

			logger.logVerbose(this, ">>>>> TOTAL IS ZERO, DOING NOTHING");
		} else {
			logger.logVerbose(this, ">>>>> FOUND LEFT TOTAL, CLEARING IT UP");
			int ok = sellProduct(Wrapper.buildTotal());
			clearLock();
			logger.logVerbose(this, ">>>>> CLEAR RESULT = " + ok);
		}
		logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>> VERIFYING TOTAL END <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
	}

	/**
	 * Returns the cached status if there is one, and otherwise acquires a new one and caches it.
	 */
	private ArrivedMessage getLock() throws CasaClosedException {
		ArrivedMessage m;
		if (this.lock != null) {

			logger.logVerbose(this, ">>>>>>>>>>>>>>>>>>>>>>>> USING LAST LOCK <<<<<<<<<<<<<<<<<<<<<<");
			m = this.lock;
		} else {
			m = acquireLock();
			this.lock = m;
		}
		return m;
	}

	private void clearLock() {
		logger.logVerbose(this, ">>>>>> Clearing current lock");
		this.lock = null;

	}

	/**
	 * Within each 10-second window it clears the reader, sends TAKE_MESSAGE_BK and reads with 150.
	 * Invalid replies are ignored and valid ones are ACKed; a type A reply updates the license
	 * serial and is returned, and a NACK triggers a release. On timeout, detect(false) either
	 * throws CasaClosedException or starts a new window.
	 */
	private ArrivedMessage acquireLock() throws CasaClosedException {
		ArrivedMessage m = null;
		while (true) {
			try {
				logger.logVerbose(this, "Acquiring lock");
				long millisec = System.currentTimeMillis();
				while (true) {
					ensureRunning();
					long current = System.currentTimeMillis();
					if (current - millisec < 10 * 1000) {
						clearReader();
						write(Constants.TAKE_MESSAGE_BK);
						// read
						m = read(150);
						if (!m.isValid()) {
							continue;
						}
						write(Constants.ACK_MESSAGE);
						if (m.isType_A()) {
							licenseInstance.updateSerie(m.getSeria());
							break;
						} else if (m.isNACK()) {
							releaseLock();
						}
						continue;
					} else {
						throw new AcquireLockTimeoutException();
					}
				}
			} catch (AcquireLockTimeoutException e) {
				logger.logException(this, e);
				boolean casaStillAlive = detect(false);
				if (!casaStillAlive) {
					throw new CasaClosedException();
				}
				continue; // try to reacquire if casa was found.
			}
			if (m != null) {
				return m;
			}
		}
	}

	/**
	 * Static and stateless, so a status message's key depends only on its Z number, bon number and
	 * index.
	 */
	private static String messageKey(ArrivedMessage message) {
		return message.getNrZ() + "_" + message.getNrBon() + "_" + message.getIndex();
	}

	/**
	 * The cache is cleared before RELEASE_MESSAGE is written, so the next getLock asks the
	 * register for a new status.
	 */
	private void releaseLock() throws CasaClosedException {
		logger.logVerbose(this, "Releasing lock");
		clearLock();
		write(Constants.RELEASE_MESSAGE);
	}

}
