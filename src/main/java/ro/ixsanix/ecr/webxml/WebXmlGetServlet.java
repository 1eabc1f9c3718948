package ro.ixsanix.ecr.webxml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebXmlGetServlet extends HttpServlet{
	public WebXmlGetServlet() {
	}


	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		 doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		PrintWriter out = null;
		try {
			out = new PrintWriter(new OutputStreamWriter(response.getOutputStream()));
		} catch (IllegalStateException e) {
			out = response.getWriter();
		}
		response.setContentType("text/html");
		sendResponse(Generic.getAndRemoveAllBons(), out);
	}

	private void sendResponse(String content, PrintWriter out) {
		out.write(content);
		out.flush();
	}
}
