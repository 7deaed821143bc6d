/*
 * Callback for job progress values and status changes, with error details that may be null.
 */
package jp.co.beltelio.printlib;

public interface StatusChangeListener {
  void onProgressChanged(int progress);
  void onStatusChanged(StatusChangeListener$Status status, ErrorInfo errorInfo);
}
