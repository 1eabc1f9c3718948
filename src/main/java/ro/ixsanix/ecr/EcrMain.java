/*
 * Command-line entry point that drives one cash register obtained from EcrLogic. It reads its
 * options and uses only the first non-empty input option, in the order -file, -nativefile,
 * -nativedir, -scalaFile, -scalaDir. The single-input options process one input, then block until
 * a printed receipt is reported or the wait ends. The two dir options start a watcher and return
 * from main. A numeric -webserverport in daemon mode starts a Jetty server handed to the register
 * instead. The bonFinished listener writes a result file and wakes the waiting main thread, and
 * importScalaXml serves both Scala paths.
 */
package ro.ixsanix.ecr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.mortbay.jetty.Server;
import org.mortbay.util.InetAddrPort;

import ro.ixsanix.ecr.datecs.nativeImpl.MP55Impl;
import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.ixsanix.utils.web.WebServerInterface;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class EcrMain
{
	public EcrMain ()
	{
	}


	@SuppressWarnings("unchecked")
	public static final void main (String[] args)
	{
		Logger.grabOutput = true;
		// A fixed errors.txt in the working directory is deleted at every start, before the logger
		// is created.
		new File("errors.txt").delete();
		Logger.getInstance(Logger.DEBUGVERBOSE,"ecr.log");
		
		File dirPentruFisiereSalvate = null;

		//File pe care se poate afla bon fiscal
		String fileName = Utils.getCmdlineValue("-file",args,"");
		String filePathName = Utils.getCmdlineValue("-nativefile",args,"");
		String nativeDir = Utils.getCmdlineValue("-nativedir",args,"");
		
		String webServerPort = Utils.getCmdlineValue("-webserverport",args,"");

		
		String scalaFileXml = Utils.getCmdlineValue("-scalaFile",args,"");
		String scalaDirXml = Utils.getCmdlineValue("-scalaDir",args,"");
		
		String licenseCode = Utils.getCmdlineValue("-licenseCode",args,"");
		
		String nativeFileCharset = Utils.getCmdlineValue("-nativeFileCharset",args);


		// The value goes straight to Object.wait, which takes milliseconds, so the default 30000
		// waits 30 s. A non-integer leaves secondsWaitInt at -1, and like 0 that makes the wait
		// unbounded.
		String secondeWaitString = Utils.getCmdlineValue("-secondsWait",args,"30000");
		
		int secondsWaitInt = -1;
		
		// Result files go to the current directory unless -nativedir replaces it through
		// dirPentruFisiereSalvate.
		File pentruFisiereSalvate = FileUtils.getCurrentDirAsFile();

		
		if (Validators.correctInteger(secondeWaitString)) {
			secondsWaitInt = Integer.parseInt(secondeWaitString);
		}
		
		Logger.logDebug("EcrMain"/*classname*/, Arrays.toString(args));
		
		//by default removeDuplicates is true
		//pentru tipar fiscal, folositi clasa concreta corespunzatoare mediului
		
		EcrLogic ecrLogic = EcrLogic.getInstance(args,true/*removeDuplicates*/,null);
		
		AbstractCashRegister ecr = ecrLogic.getEcr();
		
		if (Validators.correctString(licenseCode)) {
			ecr.addLicenseCode(licenseCode);
		}
		
		// the register's serial, once read, licenses the codes above (the window sets its own)
		ecr.useEcrSerialNumberOldSchool();

		boolean daemon = false;
		
		// With both -file and -nativedir given, only the XML file is processed, and the directory
		// is never watched.
		if (Validators.correctString(fileName)) {
		
			Logger.logDebug("EcrMain"/*classname*/, "processing standard XML file");
			
			ecr.processXml(fileName);
			
		}
		else if (Validators.correctString(filePathName)) {
	
			Logger.logDebug("EcrMain"/*classname*/, "processing standard native file");
			
			try {
			String bon = FileUtils.readFileToString(filePathName);
			// The whole file text is passed as one receipt. An unreadable file is only logged, and
			// main still waits below, ending on the timeout unless bonFinished fires.
			ecr.processBonFiscal(bon,"1",-1,null,null,null,null);
			} catch (IOException ioe) {
				Logger.logException("EcrMain"/*classname*/, ioe);
			}
			
		}
		else if (Validators.correctString(nativeDir)) {
	
			Logger.logDebug("EcrMain"/*classname*/, "processing native dir :"+nativeDir+" in DAEMON MODE ");
			
			File dir = new File(nativeDir);
			
			// A missing path or a regular file shows an error dialog and exits with code 1.
			if (!dir.exists() || dir.isFile())
			{
				DialogUtils.errorDialog(null,"Director inexistent : "+nativeDir/*errorMsgString*/,LangRoAll.nuPotContinua);
				
				System.exit(1);
			}
			
			// In this mode result files are written into the watched directory itself.
			dirPentruFisiereSalvate = dir;
			
			ecrLogic.startDirDaemon(dir,ecr,nativeFileCharset,".inp,.bon",null,300L);
			
			daemon = true;
		}
		else if (Validators.correctString(scalaFileXml)) {
	
			Logger.logDebug("EcrMain"/*classname*/, "processing scala XML file");

			try {
				Properties scalaProps = new Properties();
				
				// This relative path resolves against the working directory. A missing file lands
				// in the catch below and exits with 1.
				FileInputStream propsIn = new FileInputStream("conf/ecr/scala_ecr.properties");
				try {
					scalaProps.load(propsIn);
				} finally {
					propsIn.close();
				}
				
				importScalaXml(scalaProps, new File(scalaFileXml), ecr);
			} catch (Exception e) {
				Logger.logException("EcrMain"/*classname*/, e);
				System.exit(1);	
			}
		}
		else if (Validators.correctString(scalaDirXml)) {
			
			Logger.logDebug("EcrMain"/*classname*/, "processing scala XML dir :"+scalaDirXml+" in DAEMON MODE ");

			try {
				
				final Properties scalaProps = new Properties();
				
				FileInputStream propsIn = new FileInputStream("conf/ecr/scala_ecr.properties");
				try {
					scalaProps.load(propsIn);
				} finally {
					propsIn.close();
				}
				
				File dir = new File(scalaDirXml);
				
				if (!dir.exists() || dir.isFile())
				{
					DialogUtils.errorDialog(null,"Director inexistent : "+scalaDirXml/*errorMsgString*/,LangRoAll.nuPotContinua);
					
					System.exit(1);
				}
				
				final File scalaDir = dir;
			
				// Polls every 100 ms and imports each file whose lowercased name ends in .xml.
				// importScalaXml renames each file with a _done suffix, so its name no longer ends
				// in .xml and the next listing skips it. Any import failure ends the whole
				// process.
				Thread daemonThread = new Thread() {
					
					public final void run () {
						while (true) {
							try {
								sleep(100);
							} catch (InterruptedException e) {
								//do nothing
							}
							
							//list files
								File [] allFiles = scalaDir.listFiles(new FilenameFilter() {
									public final boolean accept (File dir, String name) {
										String nameLowercase = name.toLowerCase();
										
										if (nameLowercase.endsWith(".xml"))
										{
											return true;
										}
										
										return false;
									}
								});
							
							
							if (allFiles != null) {
							
								for (int i=0; i<allFiles.length; i++)
								{
									File scalaBonFile = allFiles[i];
									
									try {
										importScalaXml(scalaProps, scalaBonFile, ecr);
									} catch (Exception e) {
										Logger.logException(this, e);
										System.exit(1);	
									}
								}							
							}
						}
					}
				};
				
				daemonThread.setName("Scala reader thread");
				
				daemonThread.start();
				
			} catch (Exception e) {
				Logger.logException("EcrMain"/*classname*/, e);
				System.exit(1);	
			}
			
			daemon = true;
		}
		else {
			
			// With no input option the run counts as a daemon: it can still serve the web server,
			// otherwise main only registers the listener and returns.
			daemon = true;
		}
		
		
		// In this branch main returns before the bonFinished listener is added, so this class
		// writes no result files while the web server runs.
		if (Validators.correctInteger(webServerPort) && daemon)
		{
			Logger.logDebug("EcrMain"/*classname*/, "starting as daemon webserver");
			
			try {
				final int portnumber = Integer.parseInt(webServerPort);
				
				final Server server = new org.mortbay.jetty.Server();
	
				server.addListener(new InetAddrPort(portnumber));
				
				// prepareWebServer hands back the same Jetty instance whatever webServerType is
				// asked for. The server is started only after this hand-over.
				ecr.setWebserver(new WebServerInterface() {
					
					public Object prepareWebServer(int webServerType) {
						return server;
					}
				});
	
				server.start();
				
			} catch (Exception e) {
				Logger.logException("EcrMain"/*classname*/, e);		
			}
			
			//nu te duci in catarama aici
			return;
		}

		
		// lock and bonDone form a one-shot signal between the listener and main. The flag is set
		// under the lock, so a notify sent before main reaches wait is not lost.
		final Object lock = new Object();
		final boolean[] bonDone = new boolean[1];

		//baga pentru exit pe imediat
		final File outputFileDir = (dirPentruFisiereSalvate!=null?dirPentruFisiereSalvate:pentruFisiereSalvate);

		
		ecr.addListener(new EcrFeedbackInterface() {

			// Example: NrBon 12, idCashBon 345 and uniqueFileId abc give
			// "OK;Z=12|NR=345|UNIQUE_ID=abc" in errors_abc_<timestamp>.txt inside outputFileDir.
			public void bonFinished(int nonPrinterMode, int idCashBon,
                                    int NrBon, int idFiscalBon,
                                    MP55Impl.CASA_EXPLAIN_MESSAGES explain, String uniqueFileId, boolean realPrinting) {

				//scrie Z, NR si id-ul unic
				String content = "OK;Z="+NrBon+"|NR="+idCashBon+"|UNIQUE_ID="+uniqueFileId;
	
				try {
					String filename = "errors_" + uniqueFileId + "_" + Formatters.DATE_TIME_SECONDS_MILLIS_FORMAT.format(new Date()) + ".txt";
					
					String filePath = outputFileDir.getAbsolutePath() + File.separator + filename;
					
					FileUtils.writeTextToFile(filePath, content);
				} catch (IOException ioe) {
					Logger.logException(EcrMain.class.getName(), ioe);
				}
				
				// Without a real print the waiting main thread ends only on its timeout.
				if (realPrinting)
				{
					//comunica cu cel care a initiat printarea pentru a continua
					synchronized (lock) {
						bonDone[0] = true;
						lock.notify();
					}
				}
			}
		});

		// A daemon does not wait: its watching threads keep the process running.
		if (daemon) {
			return;
		}
		synchronized (lock) {
			try {
				if (bonDone[0]) {
					// bonFinished already notified before this wait
				} else if (secondsWaitInt > 0) {
					lock.wait(secondsWaitInt);
				} else {
					lock.wait();
				}
			} catch (InterruptedException e) {
				//continue
			}
		}
		
		// Reached after a notify, the timeout or an interrupt; the process ends here in each case.
		UtilsNoarch.systemExit();
	}
	
	/**
	 * Because the method is static synchronized, concurrent callers run one import at a time on
	 * the EcrMain class lock.
	 */
	private static synchronized void importScalaXml (Properties scalaProps, File scalaBonXml, AbstractCashRegister ecr) throws Exception {
		
		ScalaXmlImporter importer = new ScalaXmlImporter(scalaProps);
		
		Utils.importXml(importer,scalaBonXml.getAbsolutePath());
		
		// The total uses the price before discount, while the check list shows ppuDupaDiscount.
		// For example, quantity 2 at ppuOriginal 10.5 adds 21.0.
		double allSales = 0;
		
		Vector tipareVerificareBon = new Vector();
		
		for (EcrSale sale : importer.getSales()) {
			
			allSales += sale.getQuantity()*sale.getPpuOriginal();
			
			tipareVerificareBon.add(sale.getProduct()+" CANT: "+sale.getQuantity()+" PRET UNITAR : "+sale.getPpuDupaDiscount());
		}
		
		//verifica bonul daca este OK din punctul de vedere al continutului
		
		DialogUtils.okDialog(null,Utils.getStringForJDialogList("Verificati produsele !!","",tipareVerificareBon),"Verificati produsele !!");
		
		// If the user declines, nothing is printed, but the file is still renamed below, so it is
		// not offered again.
		if (DialogUtils.confirmDialog(null,LangRoAll.tiparimBonFiscal,LangRoAll.confirmare))
		{
			ecr.printBonFiscal(importer.getSales(),allSales,importer.getPlati(),null/*no bon fiscal interface*/,importer.getComments(),""/*no tva code*/,-1);
		} 
		else
		{
			DialogUtils.errorDialog(null,LangRoAll.operatieEsuata, LangRoAll.nuPotContinua);
		}
		
		//mark the file as handled; while the rename fails the user is asked to free the file, so it
		//is not imported and printed again on the next pass
		while (!scalaBonXml.renameTo(new File(scalaBonXml.getAbsolutePath()+"_done")) && scalaBonXml.exists())
		{
			// The loop also ends once the file no longer exists, so a file removed by the user
			// stops the prompts.
			DialogUtils.errorDialog(null,"NU POT MUTA fisierul "+scalaBonXml.getAbsolutePath()+" !! Inchideti alte programe care pot folosi fisierul, APOI APASATI OK",LangRoAll.atentie);
		}
	}
	
}
