package ro.ixsanix.utils.web;

/**
 * Da serverul web (org.mortbay.jetty.Server) pe care driverele isi adauga aplicatiile web.
 */
public interface WebServerInterface {

    public Object prepareWebServer(int port);
}
