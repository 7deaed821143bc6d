/*
 * Paper feed choices; PrintSettings defaults to AUTO.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$PaperSource {
  AUTO,
  BYPASS_TRAY,
}
