/*
 * Exposes the cash register over HTTP, with GET and POST handled alike. A request either checks
 * the connection (verify), hands an XML receipt to the device through a fixed temp file (xml), or
 * passes plain-text receipt lines (native). The plain-text path strips an optional leading UNIQUE
 * line and forwards the rest, with the identifier, to processBonFiscal. Both sending methods are
 * synchronized on the servlet instance, so concurrent requests reach the device one at a time. The
 * body is a single text: OK, ERROR, or a disconnect message for verify.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ro.ixsanix.ecr.EcrLogic;
import ro.ixsanix.utils.gui.Validators;
import ro.prinezo.utils.noarch.Logger;
import ro.prinezo.utils.noarch.UtilsNoarch;

public class CasaDeMarkatServlet extends HttpServlet {

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter writer;
        try {
            // The raw output stream is tried first. If the container already handed out the writer
            // for this response, getOutputStream throws IllegalStateException and that writer is
            // used instead.
            writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream()));
        } catch (IllegalStateException e) {
            writer = response.getWriter();
        }
        
        String verify;
        // verify takes precedence: when it is present, as judged by Validators.correctString, no
        // receipt parameter is read. The answer only reflects whether EcrLogic reports the
        // register as connected.
        if (Validators.correctString(verify = request.getParameter("verify"))) {
            if (!EcrLogic.getInstance().isEcrConnected()) {
                sendResponse("CASA DE MARCAT DECONECTATA", writer);
                return;
            }
            sendResponse("OK", writer);
            return;
        }
        
        String bon;
        String unique = request.getParameter("unique");
        if (unique == null) {
            unique = "";
        }
        
        // xml wins over native when both are sent. Failures in sendBonXML arrive as
        // RuntimeException and end the request with ERROR. The native path has no catch, so
        // anything processBonFiscal throws propagates to the container. From doGet, native
        // receipts always get idOrder -1.
        if ((bon = request.getParameter("xml")) != null) {
            try {
                sendBonXML(bon);
            } catch (RuntimeException e) {
                sendResponse("ERROR", writer);
                return;
            }
        } else if ((bon = request.getParameter("native")) != null) {
            sendBonNative(bon, unique, -1);
        }
        // bon is null only when neither xml nor native was given, which is the ERROR case.
        if (bon != null) {
            sendResponse("OK", writer);
        } else {
            sendResponse("ERROR", writer);
        }
    }

    private void sendResponse(String text, PrintWriter writer) {
        writer.write(text);
        writer.flush();
    }

    /**
     * The XML is written to one fixed file in the working directory, truncating it each time, and
     * processXml reads that path. synchronized keeps a second request from overwriting the file
     * between the write and the read. Any failure is logged and rethrown wrapped in a
     * RuntimeException.
     */
    private synchronized void sendBonXML(String bon) {
        String file = "casademarkat_temp_for_bons.xml";
        try {
            File f;
            if (!(f = new File(file)).exists()) {
                f.createNewFile();
            }
            FileWriter fw = new FileWriter(f, false);
            fw.append(bon);
            fw.flush();
            fw.close();
            
            EcrLogic.getInstance().getEcr().processXml(file);
        } catch (Throwable e) {
            Logger.logError(this, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Blank lines are dropped and the rest are rejoined with a newline each. A first non-blank
     * line starting with UNIQUE, in any letter case, replaces the request's unique value with the
     * second piece that UtilsNoarch.splitString yields on '='. A UNIQUE line appearing later is
     * kept as receipt content.
     */
    private synchronized void sendBonNative(String bon, String unique, int idOrder) {
        StringBuffer ecrBon = new StringBuffer();
        LineNumberReader lineNumberReader = new LineNumberReader(new StringReader(bon));
        
        boolean first = true;
        String line;
        try {
            while ((line = lineNumberReader.readLine()) != null) {
                if (Validators.correctString(line)) {
                    // doar prima linie nevida poate purta identificatorul unic
                    if (first && line.toUpperCase().startsWith("UNIQUE")) {
                        Vector parts = UtilsNoarch.splitString(line, '=');
                        unique = (String) parts.get(1);
                    } else {
                        ecrBon.append(line + "\n");
                    }
                    first = false;
                }
            }
        } catch (IOException e) {
            // Lines collected before an IOException are still sent below.
            Logger.logException(this, e);
        }
        EcrLogic.getInstance().getEcr().processBonFiscal(ecrBon.toString(), unique, idOrder, null, null, null, null);
    }

}
