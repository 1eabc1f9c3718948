package ro.ixsanix.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import ro.ixsanix.utils.gui.dialogs.DialogUtils;
import ro.ixsanix.utils.multilang.LangRoAll;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

/**
 * Util-uri legate de scrierea/citirea unui pid, in scopul de a vedea daca o aplicatie ruleaza sau nu.<br>
 * Metoda ceva mai general folosita este checkForRunningInstances, care si scrie pid-ul aplicatiei curente.
 *
 * Metoda killProcess killuieste un proces dat, dupa pid.
 *
 */
public class PidFileUtil {

	/**
	 * Incearca intai numele din ManagementFactory.getRuntimeMXBean() ("pid@host"),
	 * apoi, prin reflection, campul intern "jvm" al RuntimeMXBean-ului.
	 *
	 * @return id-ul procesului JVM actual, sau -1 daca nu se poate afla
	 */
	public static int getProcessPid()
	{
		try {
			String nameRuntime = ManagementFactory.getRuntimeMXBean().getName();
			if (nameRuntime.contains("@"))
			{
				// The runtime name has the form "pid@host", so "12345@myhost" gives 12345. A
				// non-numeric prefix throws NumberFormatException, which lands in the catch below
				// and moves on to the second method.
				int pid = Integer.parseInt(nameRuntime.split("@")[0]);
				Logger.logInfo(PidFileUtil.class, "Java Process PID is " + pid);
				return pid;
			} else
			{
				// Thrown so that a name without "@" takes the same fallback path as a parse
				// failure.
				throw new Exception("Cannot find pid from string: " + nameRuntime);
			}
		} catch (Exception e)
		{
			Logger.logWarning(PidFileUtil.class, "Retrieving Java Process PID failed with first method, trying second ...");
		}

		try {
			RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
			// hack to get processs id from JVM handle
			Field jvm = runtime.getClass().getDeclaredField("jvm");
			jvm.setAccessible(true);
			java.lang.Object mgmt =  jvm.get(runtime);
			Method pid_method =  mgmt.getClass().getDeclaredMethod("getProcessId");
			pid_method.setAccessible(true);
			int pid = (Integer) pid_method.invoke(mgmt);
			Logger.logInfo(PidFileUtil.class, "Java Process iD is " + pid);
			return pid;


		} catch (Exception e)
		{
			// -1 still reaches the pidfile through createNewPidFile. checkForRunningInstances only
			// acts on pid > 0, so a later start treats that file as no running instance.
			return -1;
		}
	}

	/**
	 * Scrie un pidfile-ul pid-ului aplicatiei curente<br>
	 * Daca pidFile-ul exista, il sterge. Apoi, scrie pid-ul medoda de getProcessPid, citit intr-un string<br>
	 * 
	 * @param pidFile
	 * @throws IOException
	 */
	public static void createNewPidFile(File pidFile)
			throws IOException
	{
		// The return value is ignored, so a missing file is not an error.
		pidFile.delete();

		try ( FileWriter fw = new FileWriter(pidFile) ) {
			// The file holds only the digits, for example "4242", with no newline. getPidFromFile
			// reads it back as the first line.
			String processId = getProcessPid() + "";
			System.out.println("This process's id: " + processId);
			Logger.logInfo(PidFileUtil.class, "Writing PID file (for PID " + processId + ") to " + pidFile + " ...");
			fw.write(processId);
			fw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
	}

	/**
	 * Citeste un pid dintr-un pidFile.
	 *
	 * @param pidFile - fisierul (full path !) din care se citeste pid-ul
	 *
	 * @return -1 - daca nu se poate returna un pid, pid > 0 altfel.
	 */
	public static int getPidFromFile(File pidFile)
	{
		if (pidFile.exists())
		{
			try (BufferedReader reader = new BufferedReader(new FileReader(pidFile)) ) {
				// An empty file makes readLine return null. parseInt(null) then throws and is
				// caught, giving -1, the same as non-numeric content.
				int pid = Integer.parseInt(reader.readLine());
				reader.close();
				return pid;
			} catch (Exception e)
			{
				Logger.logWarning(PidFileUtil.class, "Cannot read pidfile from " + pidFile + ". Assuming that the process not running.");                

			}

			return -1;
		} else
		{
			return -1;
		}
	}

	/**
	 * Kilzueste un proces, dupa pid.<br>
	 * Daca ruleza pe linux sau mac, face kill -9<br>
	 * Daca ruleaza pe windows, face "taskkill /F /PID "<br>
	 *
	 * @param pid
	 * @return true daca comanda de kill a putut fi pornita, false altfel
	 */
	public static boolean killProcess(int pid)
	{
		UtilsNoarch.OS_TYPE osType = UtilsNoarch.detectOS();
		Logger.logDebug(PidFileUtil.class, "Detected OS " + osType);


		switch (osType)
		{
		case LINUX:
			return killWithKill(pid);
		case MAC:
			return killWithKill(pid);
		case WINDOWS:
			return killWithTaskkill(pid);
		// Any other OS type returns false, the same as a command that could not be started.
		default:
			return false;

		}
	}

	private static boolean killWithKill(int pid)
	{

		Process process = null;
		try {
			// Success only means the command was launched. Its exit code is not read, so true does
			// not prove the process ended.
			process = Runtime.getRuntime().exec("kill -9 " + pid);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (process == null)
		{
			Logger.logWarning(PidFileUtil.class, "Could not kill the process with the id="+pid);
			System.err.println("Could not kill the process with the id="+pid);
			return false;
		}

		return true;
	}

	private static boolean killWithTaskkill(int pid)
	{

		Process process = null;
		try {
			// As with kill, true means only that taskkill was launched.
			process = Runtime.getRuntime().exec("taskkill /F /PID " + pid);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (process == null)
		{
			Logger.logWarning(PidFileUtil.class, "Could not kill the process with the id="+pid);
			System.err.println("Could not kill the process with the id="+pid);
			return false;
		}

		return true;       

	}

	/**
	 * Verifica daca ruleaza un proces cu un anume pid, in functie de sistemul de operare detectat.
	 * @param pid
	 * @param processDetection - pe windows, linia din tasklist trebuie sa contina cel putin unul din aceste texte
	 * @return true daca procesul ruleaza
	 */
	public static boolean isProcessRunning(int pid, String...processDetection)
	{
		UtilsNoarch.OS_TYPE ost = UtilsNoarch.detectOS();

		switch (ost)
		{
		case LINUX:
			Logger.logInfo("PidFileUtil", "Detected UNIX OS");
			return isProcessRunningOnUnix(pid);
		case MAC:
			Logger.logInfo("PidFileUtil", "Detected MAC OS");
			return isProcessRunningOnUnix(pid);
		case WINDOWS:
			Logger.logInfo("PidFileUtil", "Detected WINDOWS OS");
			return isProcessRunningOnWindows(pid, processDetection);

		}
		// OS types without a case reach here and count as not running.
		return false;
	}

	private static boolean isProcessRunningOnUnix(int pid){
		try{
			Runtime runtime = Runtime.getRuntime();
			// Signal 0 delivers nothing and only tests whether the pid can be signalled. A nonzero
			// exit also covers a process owned by another user.
			Process coreProcess = runtime.exec(new String[]{"kill", "-0", pid + ""});
			int returnValue = coreProcess.waitFor();
			boolean processIsRunning = returnValue == 0;
			Logger.logInfo(PidFileUtil.class, "isProcessRunningOnUnix(" + pid + ") returned " + returnValue + ", process running = " + processIsRunning);
			return processIsRunning;
		} catch (Exception ioe) {
			Logger.logWarning(PidFileUtil.class, "Cannot retrieve status of PID " + pid + ". Assuming that the process not running.");
		}
		return false;
	}

	/**
	 * Daca am detectat un process id in tasklist in windows, dupa un anumit autput si acea linie continte cel putin unul din cele transmise
	 *
	 * @param pid
	 * @param processDetection
	 * @return true daca procesul ruleaza
	 */
	private static boolean isProcessRunningOnWindows(int pid, String...processDetection) {
		try ( InputStream is = UtilsNoarch.executeGrabOutput(null, "tasklist");
			LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is)) ) {

			String line = null;
			boolean processRunning = false;
			while ( ( line = lnr.readLine() ) != null) {
				System.out.println("Line from tasklist : " + line);
				// The pid must equal a whole whitespace-separated field of the line.
				// The detection texts narrow which lines count.
				if (Arrays.asList(line.trim().split("\\s+")).contains(pid+""))
				{
					// With a null or empty detection list, any line containing the pid counts.
					if (processDetection != null && processDetection.length > 0)
					{
						for (int i=0;i<processDetection.length && !processRunning;i++)
							if (line.trim().toLowerCase().contains(processDetection[i].toLowerCase()))
								processRunning = true;

					} else
					{
						processRunning = true;
					}

					if (processRunning) break;
				}
			}

			// line is the matching line if one was found, otherwise null after the loop ends.
			String message = "isProcessRunningOnWindows(" + pid + ") returned " + line + ", process running = " + processRunning;
			Logger.logInfo(PidFileUtil.class, message);
			return processRunning;
		} catch (Throwable r)
		{
			r.printStackTrace();
			Logger.logWarning(PidFileUtil.class, "Cannot retrieve status of PID " + pid + "; assuming process not running.");
		}
		return false;
	}

	/**
	 * Verifica daca mai ruleaza o instanta a aplicatiei si scrie pidfile-ul instantei curente.
	 * @param appName - numele aplicatiei, folosit pentru numele pidfile-ului
	 * @param skipCheck - daca e true, nu se face nimic si se intoarce null
	 * @param dispose - daca trebuie inchisa instanta care ruleaza, daca exista
	 * @return pidfile-ul bun
	 */
	public static File checkForRunningInstances(String appName, boolean skipCheck, boolean dispose)
	{
		// Nothing is checked and no pidfile is written.
		if (skipCheck ) return null;

		//verific daca mai ruleaza vreo instanta a aplicatiei
		String tempDir = FileUtils.getTempDir();

		String pidFileName = appName + ".pid";
		// For appName "pos" the file is <tempDir>/pos.pid.
		File pidFile = new File ( tempDir, pidFileName);
		pidFile.setReadable(true);
		int pid = PidFileUtil.getPidFromFile( pidFile );
		Logger.logDebug(PidFileUtil.class, "Existing PID from file " + pidFileName + " for appname " + appName + " is " + pid);

		// A missing or unreadable file, or a stored -1, skips the running check entirely.
		if (pid > 0)
		{
			// The detection texts are only used on Windows.
			boolean processRunning = isProcessRunning(pid, "fiscalwire", "fprint");
			Logger.logDebug(PidFileUtil.class, "Is Process " + pid + " running : " + processRunning);

			if (processRunning )
			{
				// With dispose true the old instance is killed, and only a failed launch stops
				// this one. With dispose false this instance stops and the old one keeps running.
				if (dispose == true)
				{
					boolean terminare = killProcess(pid);
					if (terminare == false)
					{
						DialogUtils.errorDialog(null, "Masina mai ruleaza o instanta a aplicatiei! Inchideti manual procesul " + pid + " !!",
								LangRoAll.nuPotContinua);
						UtilsNoarch.systemExit();
					}
				} else
				{ //inchid aici aplicatia
					Logger.logDebug(PidFileUtil.class, "Closing current app instance, as requested by closeOldInstance = false");                    
					UtilsNoarch.systemExit();
				}
			}                            
		}

		//scriu pidfile-ul propriu    
		try {
			// A failure here, for example a missing temp directory, reaches System.exit(1) below.
			pidFile.createNewFile();                    
			createNewPidFile(pidFile);             
			return pidFile;
		} catch (IOException e)
		{
			e.printStackTrace();
			System.exit(1);
		}   
		return null;
	}     

}
