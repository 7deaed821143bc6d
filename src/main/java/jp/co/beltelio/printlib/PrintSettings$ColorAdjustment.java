/*
 * Colour adjustment choices; PrintSettings defaults to NONE.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$ColorAdjustment {
  NONE,
  PHOTO,
  WEB,
}
