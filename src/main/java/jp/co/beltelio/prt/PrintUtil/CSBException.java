package jp.co.beltelio.prt.PrintUtil;

/**
 * CSBException.
 */
public class CSBException extends Throwable {
  /**
   * Extends Throwable, not Exception, so catch (Exception) does not catch it. Callers must catch
   * it by name.
   */
  private static final long serialVersionUID = 1L;

  private Throwable e = null;
  private String message = null;
  private int e_type = ERR_OTHER;

  /** ERROR from CSB REST API */
  public static final int ERR_FROM_CSB = 0;
  /** ERROR from other (HTTP code etc.) */
  public static final int ERR_INTERNAL_NETWORK = 1;
  /** Other UNKNOWN ERROR */
  public static final int ERR_OTHER = -1;
  /** UNKNOWN HOST ERROR */
  public static final int ERR_UNKNOWN_HOST = -2;

  /** Constructor for CSBException. */
  public CSBException(Throwable ex, int type, String msg) {
    // Kept apart from Throwable's cause, so getCause() returns null. Read it through getException.
    this.e = ex;
    this.e_type = type;
    this.message = msg;
  }

  /** Get has Message.
   */
  public boolean hasMessage() {
    return message != null;
  }

  /** Get Message.
   */
  public String getMessage() {
    // Overrides Throwable.getMessage. Only the stored msg is returned, and it may be null.
    return message;
  }

  /** Get Error Type.
   * ERR_FROM_CSB: error occurred from CSB
   * ERR_INTERNAL_NETWORK: error occurred from other source
   * ERR_OTHER: other unknown error
   * ERR_UNKNOWN_HOST: unknown host
   */
  public int getErrorType() {
    return e_type;
  }

  /** Whether an underlying exception (Throwable) is stored.
   */
  public boolean hasException() {
    return e != null;
  }

  /** Get Exception(Throwable).
   */
  public Throwable getException() {
    return e;
  }

  /** Set Message.
   */
  public void setMessage(String msg) {
    message = msg;
  }
}
