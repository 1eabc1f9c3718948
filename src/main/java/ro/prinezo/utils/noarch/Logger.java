/*
 * Logging state is held entirely in static fields: a level threshold, a file path, one shared
 * PrintStream, a list of exception listeners and a sequence counter. bootStrap opens the default
 * file, and getInstance reopens the stream on a given file and level. Leveled calls write
 * "timestamp : source : message" through writeLine. Throwables also go to every listener with the
 * current sequence number, which then increments. bootStrap or getInstance must run before any
 * logging, since writeLine uses writer directly.
 */
package ro.prinezo.utils.noarch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class Logger
{
  
  /**
   * Higher numbers are more verbose; log writes a message only when its level is at or below the
   * threshold, so NONE suppresses leveled messages and PARANOIA passes all.
   */
  public static final int PARANOIA            = 7;
  public static final int DEBUGVERBOSE        = 6;
  public static final int DEBUG               = 5;
  public static final int VERBOSE             = 4;
  public static final int INFO                = 3;
  public static final int WARNING             = 2;
  public static final int ERROR               = 1;
  public static final int NONE                = 0;
  
  /**
   * Starts at DEBUGVERBOSE, so PARANOIA messages are dropped until getInstance sets a higher
   * level.
   */
  private static int level;
  
  private static String logFile;
  private static PrintStream writer;
  private static Vector listeners;
  
  /**
   * Handed to listeners with each logged throwable and incremented afterwards.
   */
  private static long sequence;
  
  public static boolean grabOutput = false; //daca e true, atunci output-ul catre System.out si System.err se face in logFile
  
  static 
  {
    level = DEBUGVERBOSE;
    logFile = "boot.log";
    listeners = new Vector();
    sequence = 0;
  }
  
  public static void bootStrap()
	{
		try
		{
			// Append mode keeps earlier log contents.
			FileOutputStream fos = new FileOutputStream(logFile, true);
			writer = new PrintStream(fos);
			
			if (grabOutput)
			{
  			System.setOut (writer);
  			System.setErr (writer);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Falls back to System.err so writeLine still has a stream.
			if (writer == null)
			{
			  writer = System.err;
			}
		}
	}
  
  private static Logger instance;

  /**
   * Every field is static, so the returned object holds no state of its own; each call replaces
   * the shared level, file and stream.
   */
  public static synchronized  Logger getInstance(int level, String logFile) 
  {

    instance = new Logger(level, logFile);
     
     return instance;

  }

	private Logger (int level, String logFile) 
  {
		try {
		  System.out.println("Logger level : " + level  + " logger file : " + logFile);
			this.level = level;
			this.logFile = logFile;
			FileOutputStream fos = new FileOutputStream(this.logFile, true);
			// The old stream is closed only after the new one is installed, and System.err,
			// possibly the fallback, is never closed.
			PrintStream oldWriter = writer;
			writer = new PrintStream(fos);
			
			if (grabOutput)
			{
  			System.setOut (writer);
  			System.setErr (writer);
			}
			
			if (oldWriter != null && oldWriter != System.err)
			{
			  oldWriter.close();
			}
			
			// Seeding from epoch seconds makes sequence numbers from separate runs start at
			// different values.
			sequence = System.currentTimeMillis() / 1000;
		} catch (IOException e) {
			e.printStackTrace();
			if (writer == null)
			{
			  writer = System.err;
			}
		}

	}
	
	public static void addListener (ExceptionListener listener)
	{
	  listeners.add (listener);
	}
	
	/**
	 * Listeners are notified before the trace is written; a null throwable does nothing and leaves
	 * sequence unchanged.
	 */
	private static void logThrowable (Throwable t, String preMessage)
  {
    if (t != null)
    {
      for (Iterator i = listeners.iterator(); i.hasNext(); )
      {
        ExceptionListener l = (ExceptionListener) i.next();
        l.processThrowable(t, preMessage, sequence);
      }
      writeLine (preMessage);
      t.printStackTrace(writer);
      writer.flush();
      sequence++;
    }
  }
 
	public static synchronized  void logException (Object sender, Exception ex) 
	{
    String logClassName = sender.getClass().getName();
    logException(logClassName, ex);
  }
	
  public static synchronized  void logException (String logClassName, Exception ex) 
  {
    String msg = Formatters.DATE_TIME_AND_SECONDS_FORMAT.format(new Date()) + " : " + logClassName + " : " + ex.getMessage();
    // The trace goes to standard error here and to writer in logThrowable; with grabOutput both
    // land in the same file.
    ex.printStackTrace();
    
    logThrowable(ex, msg);
    
  }

  public static synchronized  void logException (String logClassName, Throwable t) 
  {
    String msg = Formatters.DATE_TIME_AND_SECONDS_FORMAT.format(new Date()) + " : " + logClassName + " : " + t.getMessage();
    t.printStackTrace();
    
    logThrowable(t, msg);
    
  }
  
  public static synchronized  void log(String logClassName, String message, int level) {
    // Example: with threshold INFO (3), a WARNING (2) line is written and a DEBUG (5) line is
    // dropped.
    if (level <= Logger.level) {
      writeLine(Formatters.DATE_TIME_AND_SECONDS_FORMAT.format(new Date()) + " : " + logClassName + " : " + message);
    }

  }

  private static void writeLine(String str) 
  {
    
    writer.print(str);
    // CRLF endings on every platform; flushing per line gets each entry to the stream at once.
    writer.print("\r\n");
    writer.flush();
    
  }

	public static synchronized  void logInfo (String logClassName, String data) 
	{
		log(logClassName, data, INFO);
	}
	
  public static synchronized  void logInfo (Object sender, String data) 
  {
    String logClassName = sender.getClass().getName();
    log(logClassName, data, INFO); 
  }

	public static synchronized  void logParanoia (String logClassName, String data) 
  {
    log(logClassName, data, PARANOIA); 
  }
	
  public static synchronized  void logParanoia (Object sender, String data) 
  {
    String logClassName = sender.getClass().getName();
    log(logClassName, data, PARANOIA); 
  }
	
  public static synchronized  void logDebugVerbose (String logClassName, String data) 
  {
    log(logClassName, data, DEBUGVERBOSE); 
  }
  
  public static synchronized  void logDebugVerbose (Object sender, String data) 
  {
    String logClassName = sender.getClass().getName();
    log(logClassName, data, DEBUGVERBOSE); 
  }
  
  public static synchronized  void logDebug (String logClassName, String data) 
  {
    log(logClassName, data, DEBUG); 
  }
  
  public static synchronized  void logDebug(Object sender, String data) 
  {
    String logClassName = sender.getClass().getName();
    log(logClassName, data, DEBUG); 
  }

	public static synchronized  void logVerbose (String logClassName, String data) 
	{
		log(logClassName, data, VERBOSE);
	}
	
  public static synchronized  void logVerbose(Object sender, String data) 
  {
    String logClassName = sender.getClass().getName();
    log(logClassName, data, VERBOSE); 
  }
	
	public static synchronized  void logWarning (String logClassName, String data) 
	{
		log(logClassName, data, WARNING);
	}
	
  public static synchronized  void logWarning (Object sender, String data) 
  {
    String logClassName = sender.getClass().getName();
    log(logClassName, data, WARNING); 
  }
	
	public static synchronized  void logError (String logClassName, String data, Throwable t) {
    // Only this line is level-filtered; logThrowable writes the data and trace again
    // unconditionally.
    log(logClassName, data, ERROR);
    if (t != null) {
      t.printStackTrace();
    }
    
    logThrowable(t, data);
    
  }
  
  public static synchronized  void logError (Object sender, String data)
  {
    String logClassName = sender.getClass().getName();
    logError(logClassName, data, null); 
  }
  
  public static synchronized  void logError (Object sender, Throwable t) 
  {
    String logClassName = sender.getClass().getName();
    // The throwable's own message, possibly null, becomes the logged text.
    String data = t.getMessage();
    logError(logClassName, data, t); 
  }
  
  public static synchronized  void logError(Object sender, String data, Throwable t) 
  {
    String logClassName = sender.getClass().getName();
    logError(logClassName, data, t); 
  }
  
  /**
   * getInstance may later replace this stream, so callers should not keep it.
   */
  public static PrintStream getWriter ()
  {
    return writer;
  }
}
