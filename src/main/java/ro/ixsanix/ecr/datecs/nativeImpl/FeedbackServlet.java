/*
 * Answers HTTP GET and POST by writing the register's feedback text for the "unique" request
 * parameter, taken from the ECR held by the EcrLogic singleton, as the plain response body.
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

public class FeedbackServlet extends HttpServlet {

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is served exactly like GET, so the parameter may come from either the query or the
		// form body.
		this.doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		PrintWriter writer;
		// getOutputStream throws IllegalStateException if getWriter was already used on this
		// response, and in that case the existing writer is taken instead.
		try {
			writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream()));

		} catch (IllegalStateException e) {
			writer = response.getWriter();
		}
		String unique;
		if ((unique = request.getParameter("unique")) != null) {
			EcrLogic logic = EcrLogic.getInstance();

			String res = logic.getEcr().getFeedbackByIdentifier(unique);
			sendResponse(res, writer);
		} else {
			// A missing parameter still yields a normal response, with this error text as the body
			// rather than an HTTP error status.
			sendResponse("ERROR : parameter unique missing", writer);
		}

	}

	private void sendResponse(String arg, PrintWriter writer) {
		writer.write(arg);
		writer.flush();
	}

}
