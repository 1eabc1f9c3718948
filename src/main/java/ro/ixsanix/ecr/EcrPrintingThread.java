/*
 * Background worker that passes queued receipt texts to an external printing step through files in
 * one directory. Callers enqueue with addToQueue from any thread and start the thread once. run
 * loops forever: every 100 ms it takes the oldest job, writes its text to the input file and
 * optionally runs command in that directory. It then pauses 4 s, reads the answer and error files,
 * logs all of it to bf.log, and warns by dialog when expectedAnswer is set but found in neither
 * file. After construction the queue is the only state callers touch.
 */
package ro.ixsanix.ecr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import ro.ixsanix.utils.Utils;
import ro.ixsanix.utils.gui.GuiUtils;
import ro.ixsanix.utils.gui.Validators;
import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Formatters;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class EcrPrintingThread extends Thread
{
	private String command;

	private String fileName;
	private String answerFileName;
	private String errFileName;
	private File directory;

	/**
	 * A Vector used as a FIFO: jobs are appended by addToQueue and taken with remove(0) by run.
	 */
	protected Vector queue;

	/**
	 * Opened in append mode by the constructor. It stays null if opening failed, and run then
	 * skips the bf.log entries.
	 */
	private FileWriter logWriter;

	private boolean numbered;

	/**
	 * Starts at 1 for each instance and rises after every processed job. It is used only when
	 * numbered is true.
	 */
	private int receiptCounter = 1;

	private String expectedAnswer;

	/**
	 * When set in numbered mode, every "%%nrbon%%" in it is replaced by the counter.
	 */
	private String fileNameTemplate;

	public EcrPrintingThread(String directory, String command, String fileName, String answerFileName, String errFileName, boolean numbered, String expectedAnswer, String fileNameTemplate)
	{
		queue = new Vector();

		this.directory = new File(directory);
		this.command = command;

		this.fileName = fileName;
		this.answerFileName = answerFileName;
		this.errFileName = errFileName;
		this.numbered = numbered;

        this.expectedAnswer = expectedAnswer;

        this.fileNameTemplate = fileNameTemplate;

        // The directory is created first because the FileWriter for bf.log below fails when its
        // parent does not exist.
        try	{
            File outDir = new File(directory);

            if (!outDir.exists()) {
                outDir.mkdirs();
            }

			logWriter = new FileWriter(directory+File.separator+"bf.log",true);
		}
		catch (IOException e) {
			Logger.logException(this, e);
		}
	}

	public void addToQueue(String job)
	{
		queue.add(new EcrJob(job));
	}

	public void addToQueue(EcrJob job)
	{
		queue.add(job);
	}

	public void run()
	{
		while (true)
		{
			try
			{
				// Each pass sleeps 100 ms, then handles at most one job, so with the 4 s pause a
				// job takes at least about 4.1 s.
				try {
					sleep(100);
				} catch (InterruptedException interr) {
					//do nothing
				}

				//process job if exists
				if (queue.size() == 0) {
					continue;
				}

				EcrJob availableJob = (EcrJob) queue.remove(0);

				// Same path as directory. A regular file in its place is deleted so the directory
				// can exist, and if that fails the user is asked to delete it.
				File nativeFile = new File(directory.getPath());

				//1. directorul nu e folder => atentie - alege alta cale
				if (nativeFile.exists()) {
					if (!nativeFile.isDirectory()) {
						if (!nativeFile.delete()) {
							DialogUtils.errorDialog(GuiUtils.currentFrame,"Stergeti fisierul "+nativeFile.getAbsolutePath()+" si apoi incercati din nou", "Nu pot tipari bonul fiscal");
						}
					}
				} else { //creeaza directorul
					if (!nativeFile.mkdirs()) {
						DialogUtils.errorDialog(GuiUtils.currentFrame,"Nu am reusit crearea directorului "+nativeFile.getAbsolutePath()+". Verificati permisiile si apoi incercati din nou", "Nu pot tipari bonul fiscal");
					}
				}

				String fileName = this.fileName;

				// Example: with template "bon%%nrbon%%.txt" and counter 7, the counter is
				// formatted by getStringMaxSize to size 5 with '0' as filler. Without a template,
				// fileName "bon.txt" becomes "7bon.txt".
				if (numbered) {
                    if (fileNameTemplate != null) {
                        String paddedNr = UtilsNoarch.getStringMaxSize(5, ""+receiptCounter, '0', true);
                        fileName = fileNameTemplate.replaceAll("%%nrbon%%", paddedNr);
                    } else {
					    fileName = receiptCounter+this.fileName;
                    }
				}

				File actualInputFile = new File(nativeFile.getAbsolutePath() + File.separator + fileName);

				// FileWriter replaces any earlier file of the same name and writes with the
				// platform default charset.
				FileWriter writer = new FileWriter(actualInputFile);

				writer.write(availableJob.getText());

				writer.close();

				if (Validators.correctString(command)) {
					Logger.logDebugVerbose(this,"Execut \""+command+"\" din directorul \""+directory.getAbsolutePath()+"\"");
					try
					{
						// A null environment makes the child inherit this process's environment,
						// and it runs with directory as its working directory. Its output and
						// error streams go to discardStream before waitFor is called.
						Process process = Runtime.getRuntime().exec(command,null,directory);
						Utils.discardStream(process.getInputStream());
						Utils.discardStream(process.getErrorStream());
						int returnValue = 0;
						try	{
							returnValue = process.waitFor();
						}
						catch (InterruptedException interr)	{
							Logger.logException(this, interr);
						}
						catch (Throwable t) {
							Logger.logError(this, t);
						}

						process.getOutputStream().close();

						String returnedStatus = "Return status : " + returnValue;

						if (returnValue == 0) {
							returnedStatus += " completed";
						}
						else {
							returnedStatus += " Failed. See " + errFileName + " for details.";
						}
					}
					catch (IOException ioe) {
						Logger.logException(this, ioe);
					}
				}

                //vezi cat am terminat
                sleep(4000);

                //scrie in log rezultatul
                String printerFeedback = "";
                // The answer and error files are read after a fixed 4000 ms pause, whether or not
                // a command ran. A missing file leaves the text empty.
                try {
                    printerFeedback = FileUtils.readFileToString(nativeFile.getAbsolutePath()+File.separator+answerFileName);
                } catch (IOException ioe) {
                    //nu face nimic
                }

                String printerError = "";
                try {
                    printerError = FileUtils.readFileToString(nativeFile.getAbsolutePath()+File.separator+errFileName);
                } catch (IOException ioe) {
                    //default value
                }

                // Each entry is "**" plus the time, then ".." with the job text, "--" with the
                // answer and "==" with the error. It is flushed per job so the log is on disk at
                // once.
                if (logWriter != null) {
                    logWriter.write("** "+Formatters.DATE_TIME_AND_SECONDS_FORMAT.format(new Date())+"\n");
                    logWriter.write(".."+"\n"+availableJob.getText()+"\n");
                    logWriter.write("--"+"\n"+printerFeedback+"\n");
                    logWriter.write("=="+"\n"+printerError+"\n");
                    logWriter.flush();
                }

                Logger.logDebugVerbose(this, "Printed : "+availableJob.getText());
                Logger.logDebugVerbose(this,"Answer : " + printerFeedback);
                Logger.logDebugVerbose(this,"Err : " + printerError);

                receiptCounter++;

                // Example: expectedAnswer "OK", answer "ERR 5" and an empty error file raise the
                // dialog. A null expectedAnswer skips the check.
                if (expectedAnswer != null) {//verifica rezultatul
                    if (!printerFeedback.contains(expectedAnswer)) {
                        if (!printerError.contains(expectedAnswer)) {
                            DialogUtils.errorDialog(GuiUtils.currentFrame,"Answer : " + printerFeedback+"\nErr: "+printerError, "Nu pot tipari bonul fiscal");
                        }
                    }
                }
			}
			catch (Throwable t)
			{
				// Any failure for a job is logged and the loop goes on. The job was already
				// removed from the queue and is not added back.
				t.printStackTrace();
				Logger.logError(this, t);
			}
		}
	}


}
