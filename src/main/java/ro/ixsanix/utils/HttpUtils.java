/*
 * Reads remote URLs through java.net. One method copies a page into a local file, one returns a
 * page as a string, and one POSTs the query part of a URL and returns the first response line. A
 * last helper takes a segment of a referrer path and checks it against a list. Failures are logged
 * or printed, and the caller gets false or null.
 */
package ro.ixsanix.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class HttpUtils {

  public static String smsServletAddress = null;

  public static boolean downloadHttpPage(String httpAddress, String toFile) {

    FileOutputStream fileOutputStream = null;
    InputStream webInputStream = null;
    try {
      // The target file is opened, and truncated, before the URL is opened. A failing address can
      // therefore leave an empty file behind.
      fileOutputStream = new FileOutputStream(toFile);
      URL web = new URL(httpAddress);
      webInputStream = web.openStream();
      BufferedInputStream bufferedWebInputStream = new BufferedInputStream(webInputStream);

      boolean downFinish = false;
      byte[] buffer = new byte[65535];
      while (downFinish == false) {
        int c;
        // At end of stream, read returns -1, which ends the loop.
        if ((c = bufferedWebInputStream.read(buffer)) > 0) {
          fileOutputStream.write(buffer, 0, c);
          fileOutputStream.flush();
        } else {
          downFinish = true;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      try {
        if (fileOutputStream != null) {
          fileOutputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        if (webInputStream != null) {
          webInputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Reached only when no IOException occurred while copying.
    return true;
  }

  public static String getHttpPage(String url) {

    StringBuffer retBuffer = new StringBuffer();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    InputStream webInputStream = null;
    try {
      URL web = new URL(url);
      webInputStream = web.openStream();
      BufferedInputStream bufferedWebInputStream = new BufferedInputStream(webInputStream);

      boolean downFinish = false;
      byte[] buffer = new byte[65535];
      while (downFinish == false) {
        int c;
        if ((c = bufferedWebInputStream.read(buffer)) > 0) {
          bytes.write(buffer, 0, c);
        } else {
          downFinish = true;
        }
      }
      // Decodes the whole body with the platform default charset.
      retBuffer.append(new String(bytes.toByteArray()));
      return retBuffer.toString();
    } catch (MalformedURLException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        if (webInputStream != null) {
          webInputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }

  public static String postHttpPage(String url) {
    int posInc = url.indexOf("?");
    String stringUrl = url.substring(0, posInc);
    String stringOut = url.substring(posInc + 1);
    URL javaUrl;
    URLConnection urlCon;
    OutputStreamWriter out = null;
    BufferedReader in = null;
    String retVal = null;

    try {
      javaUrl = new URL(stringUrl);
      urlCon = javaUrl.openConnection();
      // The same 20000 ms limit is used for both connecting and reading.
      int readTimeout = 20000;
      urlCon.setReadTimeout(readTimeout);
      urlCon.setConnectTimeout(readTimeout);
      int x = urlCon.getReadTimeout();
      x = urlCon.getConnectTimeout();

      // Enabling output makes an HTTP connection send the request as a POST.
      urlCon.setDoOutput(true);
      out = new OutputStreamWriter(urlCon.getOutputStream());
      out.write(stringOut);
      out.flush();
      in = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));

      // Only the first line of the response is returned, or null if the body is empty.
      retVal = in.readLine();
      out.close();
      in.close();
      return retVal;
    } catch (IOException e) {
      Logger.logDebug("HttpUtils", "Exception for address : " + stringUrl);
      return null;
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }

  
  public static String filterWebRequest(String referrerPath, String[] subdomains){
    Vector<String> v1 = UtilsNoarch.splitString(referrerPath,'/');
    String page = null;
    try {
      // Takes the second element of the split path. A path with fewer elements throws, is logged
      // as a warning and yields null.
      page= v1.get(1);
      for (int i = 0; i < subdomains.length; i++) {
        if(page.equalsIgnoreCase(subdomains[i])){
          // The match ignores case, but the segment is returned as it appears in the path.
          return page;
        }
      }
      return null;
    } catch (Exception e) {
      Logger.logWarning(Class.class.getName(), "Referrer path incorect: "+referrerPath);
      return null;
    }
    
  }
}
