package ro.prinezo.utils.noarch;

/**
 * Anuntat de Logger pentru fiecare exceptie logata.
 */
public interface ExceptionListener
{
  public void processThrowable(Throwable t, String preMessage, long sequence);
}
