package app.pdf.print.core;

/**
 * A page could not be made into print data.
 */
public class PrintException extends Exception {
  /**
   * Also used when there is no memory to turn a page bitmap.
   */
  public PrintException(String message) {
    super(message);
  }
}
