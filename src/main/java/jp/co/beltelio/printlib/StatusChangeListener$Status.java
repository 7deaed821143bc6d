/*
 * Job states passed to onStatusChanged; the end listeners here attach ErrorInfo only with ERRORED.
 */
package jp.co.beltelio.printlib;

public enum StatusChangeListener$Status {
  PROCESSING,
  ERRORED,
  CANCELLED,
  COMPLETED,
}
