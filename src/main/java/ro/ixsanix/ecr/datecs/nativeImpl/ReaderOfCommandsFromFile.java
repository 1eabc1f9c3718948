/*
 * Polls a directory forever and sends the text of each file in it to the Ecr as a command. run
 * lists the directory and calls processFile for each name, sleeping 150 ms when it is empty.
 * processFile claims a file by renaming it, reads and deletes the renamed copy, passes the text to
 * ecr.process, and reports whether a new file of that name has appeared since, in which case run
 * handles the name again.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.File;

import ro.prinezo.utils.noarch.FileUtils;

public class ReaderOfCommandsFromFile implements Runnable {

    private Ecr ecr = null;
    private String directory = null;

    public ReaderOfCommandsFromFile(String d, Ecr ecr) {
        directory = d;
        this.ecr = ecr;
    }

    public void run() {
        System.out.println("run, directory = " + directory);
        try {
            File f = new File(directory);
            // If the path is not a directory run returns at once; otherwise only a Throwable ends
            // the loop.
            if (f.isDirectory() == true) {
                System.out.println("111111111111111111");
                while (true) {
                    String files[] = f.list();
                    System.out.println("length = " + files.length);
                    if (files.length > 0) {
                        for (int i=0; i<files.length; i++) {
                            System.out.println("filename = " + files[i]);
                            boolean r = processFile(new File(f, files[i]).getPath());
                            if (r == true) {
                                // Undoing the increment makes the for loop revisit the same name
                                // while processFile keeps reporting new content.
                                i--;
                            }
                        }
                    } else {
                        sleepFor(150);
                    }
                }
            } 
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            System.out.println("exit");
        }
    }

    // returns true when the file is not empty after processing, so it is processed again
    private boolean processFile(String f) {
        try {
            boolean formatted = f.endsWith(".inp");
            // The file is taken by renaming it before the read, so a command written after that
            // goes to a new file of the same name, picked up on a later pass.
            File taken = new File(f + ".taken");
            String commandString = null;
            // If the rename fails, for example because the file is gone, nothing is sent.
            if (new File(f).renameTo(taken)) {
                commandString = FileUtils.readFileToString(taken.getPath());
                taken.delete();
            }
            if (commandString != null) {
                ecr.process(commandString, -1, "");
            }
            sleepFor(250);
            File file = new File(f);
            // length is 0 for a file that does not exist, so a name with no new file returns
            // false.
            if (file.length() == 0) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }


    public static void main(String args[]) {
        // Parses abcd as hexadecimal (43981) and formats it back, so this prints s1 =abcd.
        String s = Integer.toString(Integer.valueOf("abcd", 16), 16);
        System.out.println("s1 =" + s);
    }

    private static void sleepFor(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
