package ro.prinezo.utils.noarch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Operatii cu fisiere, relative la directorul de lucru al programului.
 */
public class FileUtils
{
  public static String readFileToString(String fileName) throws IOException
  {
    return readFileToString(fileName, null);
  }

  public static String readFileToString(File file) throws IOException
  {
    return readFileToString(file.getAbsolutePath(), null);
  }

  /**
   * charset null sau necunoscut: se foloseste charset-ul implicit al masinii
   */
  public static String readFileToString(String fileName, String charset) throws IOException
  {
    InputStream in = new FileInputStream(fileName);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0) {
        out.write(buf, 0, n);
      }
      if (charset != null) {
        try {
          return out.toString(charset);
        } catch (java.io.UnsupportedEncodingException e) {
          Logger.logException("FileUtils", e);
        }
      }
      return out.toString();
    } finally {
      in.close();
    }
  }

  /**
   * Suprascrie fisierul cu textul dat, in charset-ul implicit.
   */
  public static void writeTextToFile(String fileName, String text) throws IOException
  {
    Writer w = new OutputStreamWriter(new FileOutputStream(fileName, false));
    try {
      w.write(text);
    } finally {
      w.close();
    }
  }

  public static String getCurrentDir()
  {
    return getCurrentDirAsFile().getAbsolutePath();
  }

  public static File getCurrentDirAsFile()
  {
    return new File(System.getProperty("user.dir"));
  }

  public static String getTempDir()
  {
    return System.getProperty("java.io.tmpdir");
  }

  /**
   * Creeaza directorul temporar al masinii daca lipseste.
   */
  public static void buildTempDir()
  {
    new File(getTempDir()).mkdirs();
  }

  public static boolean deleteFile(String fileName)
  {
    return new File(fileName).delete();
  }

  /**
   * Sterge fisierul sau directorul cu tot continutul lui.
   */
  public static void removeFileRecurse(File file)
  {
    File[] children = file.listFiles();
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        removeFileRecurse(children[i]);
      }
    }
    file.delete();
  }

  /**
   * Muta fisierele in directorul dat (creat daca lipseste); cu overwrite se inlocuiesc fisierele
   * cu acelasi nume deja existente acolo.
   */
  public static void moveFilesToDir(File[] files, File dir, boolean overwrite)
  {
    dir.mkdirs();
    for (int i = 0; i < files.length; i++) {
      File dest = new File(dir, files[i].getName());
      if (dest.exists()) {
        if (!overwrite) continue;
        dest.delete();
      }
      if (!files[i].renameTo(dest)) {
        Logger.logWarning("FileUtils", "Nu pot muta " + files[i] + " in " + dir);
      }
    }
  }

  /**
   * Serializeaza obiectul in fisierul cu numele key din directorul curent (AclasPersistentList
   * cauta fisierul dupa key).
   */
  public static void writeObjectTo(Object o, String key, String namespace)
  {
    try {
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objectFile(key, namespace)));
      try {
        out.writeObject(o);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Logger.logException("FileUtils", e);
    }
  }

  /**
   * Obiectul scris ultima data cu writeObjectTo pentru key si namespace, sau null.
   */
  public static Object readObjectFrom(String key, String namespace)
  {
    File f = objectFile(key, namespace);
    if (!f.exists()) return null;
    try {
      ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
      try {
        return in.readObject();
      } finally {
        in.close();
      }
    } catch (Exception e) {
      Logger.logException("FileUtils", e);
      return null;
    }
  }

  private static File objectFile(String key, String namespace)
  {
    return new File(getCurrentDirAsFile(), key);
  }
}
