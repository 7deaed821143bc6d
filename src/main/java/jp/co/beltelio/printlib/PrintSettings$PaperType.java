/*
 * Paper type choices; PrintSettings defaults to PLAIN.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$PaperType {
  PLAIN,
  LIGHT_CARD,
  LIGHT_CARD_S2,
}
