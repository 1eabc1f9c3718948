/*
 * Empties the register's feedback list over HTTP when the request carries an action parameter.
 * Without that parameter nothing is cleared and an error text is returned. GET and POST behave the
 * same.
 */
package ro.ixsanix.ecr.datecs.nativeImpl;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ro.ixsanix.ecr.EcrLogic;

public class ClearFeedbackServlet extends HttpServlet {

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter writer;
        try {
            // If the container already gave out the writer, getOutputStream throws and that writer
            // is reused.
            writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream()));
        } catch (IllegalStateException e) {
            writer = response.getWriter();
        }
        
        String action;
        // Only presence is checked: any value, even an empty one, clears the whole list.
        if ((action = request.getParameter("action")) != null) {
            EcrLogic.getInstance().getEcr().clearFeedbackFile();
            sendResponse("OK", writer);
            return;
        }
        sendResponse("ERROR : parameter action missing" , writer);
    }

    private void sendResponse(String text, PrintWriter writer) {
        writer.write(text);
        writer.flush();
    }

}
