/*
 * Connects to one cash register driver and feeds it fiscal receipts. The constructor builds and
 * starts the register, and the setters store shared state: register type, fiscal series, response
 * interface and payment remapping. processSigleNativeFile hands that state to processBonFiscal
 * with each receipt file. Receipt files come from a polling thread started by startDirDaemon;
 * cashback receipts are built from a configuration map. setDate sets a daily free-receipt quota
 * from the register's clock, and checkBonLimitForTodayAndIncreaseUsage uses it up unless the
 * license lifts the limit. The argument form of getInstance must run first, or the no-argument
 * form returns null.
 */
package ro.ixsanix.ecr;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import ro.ixsanix.utils.DateUtils;
import ro.ixsanix.utils.FloatUtils;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.ixsanix.utils.plati.TipPlata;
import ro.ixsanix.utils.web.WebServerInterface;
import ro.prinezo.drivers.datecs.gen3.noarch.Validators;
import ro.prinezo.ecr.noarch.EcrLicenseVerifier;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class EcrLogic {

	/**
	 * Replaced on every call to getInstance(String[], boolean, WebServerInterface); null until the
	 * first such call.
	 */
	private static EcrLogic instance;

	/**
	 * Null when EcrFactory could not build a register for the requested type; the constructor then
	 * leaves connected false and ecrType null.
	 */
	private AbstractCashRegister cashRegister;
	private boolean connected;
	private String nextBonCUI;
	private String serieFiscala;
	private EcrType ecrType;
	private BonValidatorResponseInterface responseInterface;

	public static final int fiscalwireFreeBonLimit = 300;
	/**
	 * Starts at the full free limit and keeps it until setDate recomputes it for the rest of the
	 * register's day.
	 */
	private int remainingBons = fiscalwireFreeBonLimit;
	/**
	 * Null until the first setDate call; that first call is the one that runs the clock check and
	 * the quota calculation.
	 */
	private Date ecrDate = null;
	public static final String ECR_NOT_CONNECTED = "CASA DE MARCAT DECONECTATA";
	private EcrUserFeedbackInterface userFeedback;
	/**
	 * Passed unchanged to processBonFiscal with every receipt file.
	 */
	private Map<Integer, Integer> paymentRemapping;

	private boolean reducereNewStyle = false;

	/**
	 * Starts one background thread that polls dir forever and sends every matching, old-enough
	 * file to processSigleNativeFile. The files are processed only while the license verifier
	 * reports a licensed app; otherwise they stay in the directory and are picked up on a later
	 * pass.
	 */
	public void startDirDaemon(final File dir, final AbstractCashRegister ecr, final String charset,
			final String extensions, final File moveDir, final long fileAgeMillis) {
		Thread t = new Thread() {
			@Override
			public final void run() {
				// Split once, before the loop, so every pass uses the same suffix list.
				final Vector extensionList = UtilsNoarch.splitString(extensions, ',');
				System.out.println(new StringBuilder("Starting native reader thread from dir : \"")
						.append(dir.getAbsolutePath()).append("\" with charset : \"").append(charset)
						.append("\" extensions : ").append(extensions).toString());
				// noinspection InfiniteLoopStatement
				while (true) {
					try {
						// Poll interval of 100 ms; an interrupt only cuts the sleep short and the
						// loop continues.
						Thread.sleep(100);
					} catch (InterruptedException ire) {
					}
					try {
						final File[] files = dir.listFiles(new FilenameFilter() {
							@Override
							public final boolean accept(File dir, String name) {
								// Only the file name is lower-cased before the suffix test, so
								// list entries match only when written in lower case.
								String lowerName = name.toLowerCase();
								for (Object o : extensionList) {
									if (lowerName.endsWith((String) o)) {
										File f = new File(dir, name);
										Path p = f.toPath();

										try {
											BasicFileAttributes view = Files.readAttributes(p, BasicFileAttributes.class);
											FileTime created = view.creationTime();
											// A file is accepted once its creation time is more
											// than fileAgeMillis in the past; with fileAgeMillis
											// 2000, a file created at 10:00:00.000 is first
											// accepted after 10:00:02.000. This leaves time for
											// the writer to finish the file.
											if ((created.toMillis() + fileAgeMillis) < System.currentTimeMillis()) {
												Logger.logDebugVerbose(this, new StringBuilder("Accepted file : ")
														.append(f.getAbsolutePath()).append(" creationtime : ")
														.append(created).append(" modifiedtime : ")
														.append(view.lastModifiedTime()).toString());
												return true;
											} else {
												Logger.logDebugVerbose(this,
														new StringBuilder("File is not old enough : ")
																.append(f.getAbsolutePath()).toString());
												return false;
											}
										} catch (IOException e) {
											Logger.logException(this, e);
											// Files whose attributes cannot be read are skipped
											// for this pass only and tried again on the next poll.
											return false;
										}
									}
								}
								return false;
							}
						});
						// listFiles returns null when dir is missing or unreadable; that case,
						// like an empty result, simply waits for the next pass.
						if ((files != null) && (files.length > 0) && (EcrLicenseVerifier.getInstance().getLicensedApp() != null)) {
							for (int i = 0; i < files.length; i++) {
								File f = files[i];
								processSigleNativeFile(ecr, f, charset, moveDir, true);
							}
						}
					} catch (Exception e) {
						// Any failure inside a pass is logged and the loop keeps polling, so one
						// bad file does not stop the thread.
						Logger.logException(this, e);
					}
				}
			}
		};
		t.setName("Native reader thread");
		t.start();
	}

	/**
	 * Synchronized so the reader thread and other callers never process two files at once. Only an
	 * IOException yields false. A failed delete still returns true after the receipt was
	 * sent.
	 */
	public synchronized boolean processSigleNativeFile(AbstractCashRegister ecr, File f, String charset, File moveDir,
			boolean delete) {
		try {
			String absFn = f.getAbsolutePath();
			String fileName = f.getName();
			int dotIdx = fileName.lastIndexOf(".");
			String bonId = (dotIdx >= 0) ? fileName.substring(0, dotIdx) : fileName;

			if (Validators.correctString(charset)) {
				String txt = FileUtils.readFileToString(absFn, charset);
				// The bon identifier is the file name up to the last '.', or the whole name when
				// it has no '.'.
				ecr.processBonFiscal(txt, bonId, -1, ecrType,
						serieFiscala, responseInterface, paymentRemapping);
			} else {
				// With no valid charset, null is passed as the charset argument to
				// FileUtils.readFileToString.
				String txt = FileUtils.readFileToString(absFn, null);
				ecr.processBonFiscal(txt, bonId, -1, ecrType,
						serieFiscala, responseInterface, paymentRemapping);
			}

			// When moveDir is given, the file is always moved and the delete flag is ignored;
			// delete matters only without moveDir.
			if (moveDir != null) {
				if (!moveDir.exists()) {
					moveDir.mkdirs();
				}
				if (moveDir.exists()) {
					String dstFn = moveDir.getAbsolutePath() + File.separator + fileName;
					File dstFile = new File(dstFn);
					// A file of the same name left in moveDir from an earlier receipt is removed
					// first so that renameTo can take its place.
					if (dstFile.exists()) {
						boolean deleted = dstFile.delete();
						if (!deleted) {
							String msg = (new StringBuilder("NU POT MUTA fisierul ").append(fileName).append(" in directorul ")
									.append(moveDir.getAbsolutePath()).append(" !! Exista deja un fisier cu acelasi nume care nu poate fi sters ")
									.append("!! Trebuie sters manual, APOI APASATI OK")).toString();
							if (userFeedback != null) {
								userFeedback.showTextToUser(msg);
							}
							DialogUtils.errorDialog(GuiUtils.currentFrame, msg, LangRoAll.atentie);
						}
					}
					// If the move fails, the user is asked to free the file and the move is retried
					// until it succeeds or the file is gone, so the bon is not read again on the
					// next pass.
					boolean moved = f.renameTo(new File(dstFn));
					while (!moved && f.exists()) {
						String msg = (new StringBuilder("NU POT MUTA fisierul ").append(absFn).append(" in directorul ")
								.append(moveDir.getAbsolutePath()).append(" !! Inchideti alte programe care pot folosi fisierul, ")
								.append("APOI APASATI OK")).toString();
						if (userFeedback != null) {
							userFeedback.showTextToUser(msg);
						}
						DialogUtils.errorDialog(GuiUtils.currentFrame, msg, LangRoAll.atentie);
						moved = f.renameTo(new File(dstFn));
					}
				} else {
					// Reached only when mkdirs could not create moveDir; the program exits rather
					// than keep processing files it could not move away.
					String msg = (new StringBuilder("NU POT CREA DIRECTORUL ").append(moveDir.getAbsolutePath()).append(" !! Trebuie creat manual si ")
							.append("cu drepturi de scriere . Programul se va inchide, trebuie repornit manual !! ")).toString();
					if (userFeedback != null) {
						userFeedback.showTextToUser(msg);
					}
					DialogUtils.errorDialog(GuiUtils.currentFrame, msg, LangRoAll.atentie);
					UtilsNoarch.systemExit();
				}
			} else {
				if (delete) {
					String msg = (new StringBuilder("NU POT STERGE FISIERUL ").append(f.getAbsolutePath()).append(" !! Trebuie sters manual altfel se pot ")
							.append("dubla bonurile !! . APOI APASATI OK ")).toString();
					// The message is built before deleting but shown only when the delete fails.
					boolean deleted = f.delete();
					if (!deleted) {
						if (userFeedback != null) {
							userFeedback.showTextToUser(msg);
						}
						DialogUtils.errorDialog(GuiUtils.currentFrame, msg, LangRoAll.atentie);
					}
				}

			}

		} catch (IOException ioe) {
			Logger.logException(this, ioe);
			return false;
		}
		return true;
	}

	/**
	 * Keys of the ecrGuiConfigs map; every lookup uses the constant's name via toString(), and the
	 * values read by cashback and cashbackCompute are Strings.
	 */
	public static enum ECR_GUI_CONFIGS {
		ELIBERARE_TVA_COD, ELIBERARE_TVA_COTA, ELIBERARE_PRODUS_NUME, ELIBERARE_PRODUS_COD, ELIBERARE_PRODUS_CODDEPARTAMENT,
		CARD_CODCASA, CARD_NUME, COMISION_PROCENT, ORDER_IDENTIFIER, COMISION_TVA_COD, COMISION_TVA_COTA,
		COMISION_PRODUS_NUME, COMISION_PRODUS_COD, COMISION_PRODUS_CODDEPARTAMENT, ECR_TYPE,
		ecrSpeed, ecrPort, ECR_MAX_DPT, hashedPassword, SERIAL_TYPE, NATIVE_DIR, NATIVE_CHARSET, NATIVE_EXTENSIONS,
		PREVALIDARE_TYPE, PRICE_TYPE, SINGLEMODE_CMDFILE, SINGLEMODE_ANSWERFILE, RESIDENTMODE_ANSWERDIR,
		RESIDENTMODE_ANSWERFILE, NATIVE_DIR_MOVE, ANSWERFILE_TIMEFORMAT, ANSWERFILE_DATEFORMAT, nrLogic,
		paymentRemapping, fileAgeMillis, startMinimized, reducereNewStyle, resellerKeyDateFormat
	}

	/**
	 * Starting the register and reading its connection state happen only when the factory returned
	 * a register.
	 */
	private EcrLogic(String ecrType, boolean headless, WebServerInterface webServerInterface) {
		cashRegister = EcrFactory.buildEcr(ecrType, headless, webServerInterface);
		if (cashRegister != null) {
			cashRegister.start();
			connected = cashRegister.ecrConnectedAtStartup();
			setEcrType(cashRegister.getEcrType());
		}
	}

	/**
	 * Builds a new EcrLogic on every call from the "-ecrType" command-line value and stores it as
	 * the shared instance.
	 */
	public static synchronized EcrLogic getInstance(String[] args, boolean headless,
			WebServerInterface webServerInterface) {
		String ecrType = Utils.getCmdlineValue("-ecrType", args, null);
		instance = new EcrLogic(ecrType, headless, webServerInterface);
		return instance;
	}

	public static synchronized EcrLogic getInstance() {
		return instance;
	}

	public AbstractCashRegister getEcr() {
		return cashRegister;
	}

	public void ecrConnected(boolean con) {
		connected = con;
	}

	public boolean isEcrConnected() {
		return connected;
	}

	public static int skipBons = 0;
	/**
	 * nrZ and nrBon stay at -1 until setCurrentBonNumber is called.
	 */
	private int nrZ = -1;
	private int nrBon = -1;

	public void setCurrentBonNumber(int nrZ, int nrBon) {
		this.nrZ = nrZ;
		this.nrBon = nrBon;
	}

	public int getNrBon() {
		return nrBon;
	}

	public int getNrZ() {
		return nrZ;
	}

	/**
	 * Prints a cashback receipt: one sale line for the cashback amount, an optional commission
	 * line, and a single card payment for the total. It then passes the negated cashback to
	 * introduNumerar. Any exception, including a missing or non-numeric configuration value,
	 * prints the stack trace and returns false. If the failure comes after printBonFiscal, the
	 * receipt has already been sent to the register.
	 */
	public boolean cashback(double suma, boolean isPrintCopy, Map ecrGuiConfigs) {

		try {

			Vector plati = new Vector();
			Vector comentarii = new Vector();
			Vector vanzari = new Vector();

			// compute holds {rounded amount, commission, total to pay, commission percent}; only
			// the first three are used here.
			double[] compute = cashbackCompute(suma, ecrGuiConfigs);

			double cashback = compute[0];
			double comision = compute[1];
			double totalDePlata = compute[2];

			String tvaCodElib = (String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.ELIBERARE_TVA_COD.toString());
			double tvaEliberare = Double.valueOf((String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.ELIBERARE_TVA_COTA.toString())).doubleValue();
			int codEliberare = Integer.valueOf((String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.ELIBERARE_PRODUS_COD.toString())).intValue();
			String codDptElib = (String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.ELIBERARE_PRODUS_CODDEPARTAMENT.toString());
			String numeElib = (String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.ELIBERARE_PRODUS_NUME.toString());

			EcrSale sale = new EcrSale(numeElib, 1.0, cashback, cashback, 0.0, codEliberare, codDptElib, 1, tvaCodElib, tvaEliberare);
			vanzari.add(sale);

			// The commission line is added only when the commission is above zero, so a 0 percent
			// setting prints the cashback line alone.
			if (Utils.isValueGreaterThanZero(comision)) {

				String tvaCodComision = (String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.COMISION_TVA_COD.toString());
				double tvaCotaComision = Double.valueOf((String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.COMISION_TVA_COTA
						.toString())).doubleValue();
				int codComision = Integer.valueOf((String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.COMISION_PRODUS_COD
						.toString())).intValue();
				String codDptComision = (String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.COMISION_PRODUS_CODDEPARTAMENT
						.toString());
				String numeComision = (String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.COMISION_PRODUS_NUME.toString());

				EcrSale saleComis = new EcrSale(numeComision, 1.0, comision, comision, 0.0, codComision,
						codDptComision, 1, tvaCodComision, tvaCotaComision);
				vanzari.add(saleComis);

			}

			String codCard = (String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.CARD_CODCASA.toString());
			String numeCard = (String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.CARD_NUME.toString());

			// The card payment's amount is the total from cashbackCompute, so the customer pays
			// cashback plus commission by card.
			TipPlata cardPay = new TipPlata(-1, numeCard, codCard, false, -1, -1, false, false, true);
			EcrPlata plataEcr = new EcrPlata();
			plataEcr.setDefault(false);
			plataEcr.setEcrMapping(codCard);
			plataEcr.setSuma(FloatUtils.roundDoubleUp(totalDePlata, 2));
			plataEcr.setTipPlata(cardPay.getLabel());
			plati.add(plataEcr);

			String uid = (String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.ORDER_IDENTIFIER.toString());
			// A missing ORDER_IDENTIFIER is sent to printBonFiscal as an empty string rather than
			// null.
			if (uid == null) {
				uid = "";
			}
			cashRegister.printBonFiscal(vanzari, totalDePlata, plati, null, comentarii, uid, -1);

			if (isPrintCopy) {
				cashRegister.copieBon();
			}

			// A negative amount is passed; for 100.0 cashback this is introduNumerar(-100.0).
			cashRegister.introduNumerar(-cashback);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Computes the cashback figures without printing. Example: suma 250.0 with COMISION_PROCENT
	 * "2" gives comision 2 * 250 / 100 = 5.0 and total 255.0, so the result is {250.0, 5.0, 255.0,
	 * 2.0}. A missing or non-numeric percent throws.
	 */
	public double[] cashbackCompute(double suma, Map ecrGuiConfigs) {
		// cashback
		double rez[] = new double[4];
		// The amount is rounded to 2 decimals first, so the commission and the total are both
		// based on the rounded value.
		suma = FloatUtils.roundDoubleUp(suma, 2);

		double comisionCota = Double.valueOf((String) ecrGuiConfigs.get(ECR_GUI_CONFIGS.COMISION_PROCENT.toString())).doubleValue();
		double comision = FloatUtils.roundDoubleUp(comisionCota * suma / 100.0, 2);

		double totalDePlata = comision + suma;
		rez[0] = suma;
		rez[1] = comision;
		rez[2] = totalDePlata;
		rez[3] = comisionCota;
		return rez;
	}

	public String getNextBonCUI() {
		return nextBonCUI;
	}

	public void setNextBonCUI(String nextBonCUI) {
		this.nextBonCUI = nextBonCUI;
	}

	public void setEcrType(EcrType ecrType) {
		this.ecrType = ecrType;
	}

	public void setSerieFiscala(String serieFiscala) {
		this.serieFiscala = serieFiscala;
	}

	public void setResponseInterface(BonValidatorResponseInterface responseInterface) {
		this.responseInterface = responseInterface;
	}

	/**
	 * Returns true without counting when the license disables the limit. Otherwise it refuses once
	 * the quota reaches zero and, on success, uses up one receipt and reports how many remain.
	 */
	public boolean checkBonLimitForTodayAndIncreaseUsage() {
		if (EcrLicenseVerifier.getInstance().isFunctionLicensed(EcrLicenseVerifier.FUNCTION.bonLimit300Disabled))
			return true;
		if (remainingBons <= 0) {
			if (userFeedback != null) {
				userFeedback.showTextToUser(
						"In ziua calendaristica curenta nu mai puteti tipari bonuri fiscale. Achizitionati cel putin fiscalWireBasic.");
			}
			return false;
		}
		remainingBons = remainingBons - 1;
		if (userFeedback != null) {
			userFeedback.showTextToUser(new StringBuilder("Mai puteti tipari ").append(remainingBons)
					.append(" bonuri fiscale in ziua calendaristica curenta.").toString());
		}
		return true;
	}

	public Date getEcrDate() {
		return ecrDate;
	}

	/**
	 * Only the first call checks the clock and sets the quota. Later calls reset the quota to the
	 * full limit only when the date falls on another calendar day than the stored one; same-day
	 * calls change nothing.
	 */
	public void setDate(Date ecrDate) {
		if (this.ecrDate == null) {
			this.ecrDate = ecrDate;
			if (!EcrLicenseVerifier.getInstance().isFunctionLicensed(EcrLicenseVerifier.FUNCTION.bonLimit300Disabled)) {

				Date current = new Date();

				// Absolute difference, so the register's clock being either ahead of or behind the
				// computer's clock counts.
				long timp = Math.abs(current.getTime() - ecrDate.getTime());

				// The check is skipped when no fiscal series is set or when the series is
				// "000000". A gap above 10800000 ms (3 hours) stops the program.
				if (serieFiscala != null && !serieFiscala.equals("000000") && timp > 10800000) {
					String error = new StringBuilder(
							"diferenta intre casa si computer mai mare de 3 h, refuz sa pornesc driverul : ")
									.append(DateUtils.getDiferentaIntreOre(ecrDate.getTime(), current.getTime()))
									.append(". VERIFICATI ORA SI DATA SISTEMULUI SI A CASEI !!").toString();
					System.out.println(error);
					userFeedback.showTextToUser(error);
					Logger.logError(this, error);
					DialogUtils.errorDialog(GuiUtils.currentFrame, error, LangRoAll.eroare);
					UtilsNoarch.systemExit();
				}
				Date tomorrowStart = DateUtils.getStartOfDay(DateUtils.addDaysToDate(ecrDate, 1));
				// Milliseconds left until the start of the next day by the register's clock; with
				// 12 hours left (43,200,000 ms) the formula below gives 225 receipts.
				long ore = tomorrowStart.getTime() - ecrDate.getTime();
				// bons available for the rest of the day, proportional to the remaining milliseconds
				remainingBons = (int) (5.208333333333333e-06 * ore);
				if (userFeedback != null) {
					userFeedback.showTextToUser(new StringBuilder("Repornire driver la ora ")
							.append(Formatters.TIME_FORMAT.format(current)).toString());
					userFeedback.showTextToUser(new StringBuilder(
							"Calculez numarul de bonuri disponibile in ziua calendaristica curenta : ")
									.append(remainingBons).toString());
				}
			}
		} else {
			// The reset to the full limit happens whether or not the limit is licensed away; the
			// license only controls whether the user is told.
			if (!DateUtils.sameDay(ecrDate, this.ecrDate)) {
				this.ecrDate = ecrDate;
				remainingBons = fiscalwireFreeBonLimit;
				System.out.println(
						new StringBuilder("Schimbare de data: ").append(ecrDate).append(" available bons ").append(remainingBons).toString());
				if (!EcrLicenseVerifier.getInstance().isFunctionLicensed(EcrLicenseVerifier.FUNCTION.bonLimit300Disabled)) {
					if (userFeedback != null) {
						userFeedback.showTextToUser(new StringBuilder("Noua zi calendaristica . Resetez numarul de bonuri la : ")
								.append(remainingBons).toString());
					}
				}
			}
		}
	}

	public void setEcrUserFeedbackInterface(EcrUserFeedbackInterface userFeedback) {
		this.userFeedback = userFeedback;

	}

	public EcrType getEcrType() {
		return ecrType;
	}

	public void setPaymentRemappingMap(Map<Integer, Integer> paymentRemappingMap) {
		this.paymentRemapping = paymentRemappingMap;
	}

	public boolean isReducereNewStyle() {
		return reducereNewStyle;
	}

	public void setReducereNewStyle(boolean reducereNewStyle) {
		this.reducereNewStyle = reducereNewStyle;
	}

}
