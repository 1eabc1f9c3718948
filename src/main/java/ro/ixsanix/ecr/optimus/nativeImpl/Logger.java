/*
 * Buffers the log lines of one receipt in memory and writes them on flush to a folder per day
 * under the base directory, in a file named from the date passed to setDate. setDate must run
 * before flush, as MG1200Impl.newReceipt does at the start of each receipt. On construction, a
 * background thread zips each earlier day folder and then deletes it.
 */
package ro.ixsanix.ecr.optimus.nativeImpl;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import ro.ixsanix.ecr.EcrLogger;
import ro.ixsanix.ecr.SerialUtils;
import ro.ixsanix.utils.ZipUtils;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Formatters;

public class Logger extends EcrLogger {
    private String baseDir;
    private Date date;

    private StringBuffer buffer = new StringBuffer();
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    private boolean dirty = false;

    public Logger(String baseDi) {
        this.baseDir = baseDi;

        // archives the log folders of previous days in the background
        new Thread() {
            public final void run() {
                // The delay runs on this thread, so the constructor returns at once.
                SerialUtils.sleep(5000);
                // Only directory names shaped like four, two and two digits joined by dashes
                // qualify, so .zip files and other entries are skipped.
                final Pattern pattern = Pattern.
                    compile("^[0-9]{4}-[0-9]{2}-[0-9]{2}$");

                // Today's folder is excluded because flush may still write into it.
                final String now = Formatters.DATE_FORMAT.format(new Date());

                FileFilter filter = new FileFilter() {
                    private Pattern namePattern = pattern;
                    private String excludedName = now;

                    public final boolean accept(File pathname) {
                        if (pathname.isDirectory() &&
                            namePattern.matcher(pathname.getName()).matches() &&
                            !pathname.getName().equals(excludedName)) {//save today dir
                                return true;
                        }

                        return false;
                    }
                };

                File directory;
                if ((directory = new File(baseDir)).exists() &&
                    directory.isDirectory()) {
                    File[] dirs = directory.listFiles(filter);
                    for (int i = 0; i < dirs.length; i++) {
                        final File dirToZip = dirs[i];

                        try {
                            ZipUtils.zipCreateRecursive(dirToZip.getAbsolutePath(),
                                dirToZip.getAbsolutePath() + ".zip");
                        } catch (IOException ex) {
                            FileUtils.removeFileRecurse(new File(dirToZip.getAbsolutePath() +
                                ".zip"));
                            continue;
                        }

                        // Reached only when zipping threw no exception.
                        FileUtils.removeFileRecurse(dirToZip);
                    }
                }
            }
        }.start();
    }

    public void setDate(Date date) {
        this.date = date;
    }


    /**
     * Appends to memory only; nothing reaches disk until flush.
     */
    public void log(String message) {
        buffer.append(message);
        buffer.append("\n");
    }

    /**
     * Writes the buffer to a file named from the date and placed in that date's folder, creating
     * the folder if needed.
     */
    public void flush() {
        try {
            File dirsDate = new File(baseDir + File.separator +
                                     Formatters.DATE_FORMAT.format(date));
            dirsDate.mkdirs();

            FileUtils.writeTextToFile(dirsDate.getAbsolutePath() +
                                      File.separator +
                                      Logger.formatter.format(date) + ".log",
                                      buffer.toString());

        } catch (IOException ex) {
            ro.prinezo.utils.noarch.Logger.logException(this, ex);
        }
        // The buffer is cleared even when the write failed, so one receipt's lines never carry
        // over into the next file.
        buffer.delete(0, buffer.length()); //empty buffer
    }
}
