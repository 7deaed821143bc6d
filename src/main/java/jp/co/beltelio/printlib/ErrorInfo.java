package jp.co.beltelio.printlib;

/**
 * The status key and argument of a failed job, as handed to StatusChangeListener.
 */
public class ErrorInfo {
  /**
   * Both fields are set once in the constructor and can't change.
   */
  public final String errorCode;
  public final String errorDescription;

  public ErrorInfo(String errorCode, String errorDescription) {
    this.errorCode = errorCode;
    this.errorDescription = errorDescription;
  }
}
