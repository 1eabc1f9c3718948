/*
 * Checked exception signalling QR table text that fails parsing or checksum validation, with an
 * optional message.
 */
package ro.prinezo.utils.noarch;

public class QRCodeTextException extends Exception
{

  public QRCodeTextException ()
  {
    super();
  }
  
  public QRCodeTextException (String mesaj)
  {
    super (mesaj);
  }
}
