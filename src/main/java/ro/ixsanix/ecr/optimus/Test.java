/*
 * Manual harnesses for the Generic register. testurl starts a Jetty server on port 8080 and
 * registers it as the register's web server. It then sends test.xml URL-encoded to /ecrPrint/all
 * and prints the response. test queues 100 random receipts straight into processBon and prints the
 * expected grand total. main runs neither harness.
 */
package ro.ixsanix.ecr.optimus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import org.mortbay.jetty.Server;
import org.mortbay.util.InetAddrPort;

import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.ecr.optimus.nativeImpl.Bon;
import ro.ixsanix.ecr.optimus.nativeImpl.Produs;
import ro.ixsanix.utils.web.WebServerInterface;
import ro.prinezo.utils.noarch.FileUtils;
import ro.prinezo.utils.noarch.Logger;

public class Test
{
	public static void testurl() throws Exception
  {    	
    Logger.getInstance(Logger.DEBUGVERBOSE, "protocol.log");

    EcrLogic l = EcrLogic.getInstance(new String[] { "-ecrType", "optimus.Generic" }, false, null);
    
    Server server = new Server();
    server.addListener(new InetAddrPort(8080));
    // The callback ignores the port and returns the server already listening on 8080.
    l.getEcr().setWebserver(new WebServerInterface(){
			public Object prepareWebServer(int port)
      {
	      return server;
      }
    });
    server.start();
    
    String basePath = "http://localhost:8080/ecrPrint/all?xml=";
    
    String xml = FileUtils.readFileToString("test.xml");
    System.out.println("xml = "+xml);
    // The XML must be encoded because a query string cannot carry its markup characters as they
    // are.
    String encodedXml = URLEncoder.encode(xml, "UTF-8");
    URL url = new URL(basePath+encodedXml);
    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

    String line;
    while ((line = in.readLine()) != null)
    {
      System.out.println(line);
    }
    in.close();
  }
  
  public static void test()
  {
    Logger.getInstance(Logger.DEBUGVERBOSE, "protocol.log");

    EcrLogic l = EcrLogic.getInstance(new String[] { "-ecrType", "optimus.Generic" }, false, null);

    Random r = new Random();
    String[] BUNURI = new String[] { "Cola", "Pepsi", "Paine", "Cascaval" };
    double total = 0;
    for (int i = 0; i < 100; i++)
    {
      Bon p = new Bon();
      int count = r.nextInt(3) + 1;
      for (int j = 0; j < count; j++)
      {
        String bun = BUNURI[r.nextInt(4)];
        // Price is 1 to 20 plus a fraction in [0,1), and quantity is a whole number from 1 to 10.
        double pret = r.nextInt(20) + 1 + r.nextFloat();
        double cant = r.nextInt(10) + 1;
        Produs pr = new Produs(bun, pret, cant,'A');
        p.add(pr);

        // Sums price times quantity over all 100 receipts, for comparison with what the device
        // records.
        total += pr.getPrice() * pr.getQuantity();
      }
      ((Generic) l.getEcr()).processBon(p);
    }
    System.out.println("total = " + total);
  }

  public static void main(String[] args) throws Exception
  {
  }
}
