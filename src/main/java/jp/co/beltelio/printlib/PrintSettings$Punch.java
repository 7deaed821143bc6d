/*
 * Hole-punch choices by hole count; PrintSettings defaults to NONE.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$Punch {
  NONE,
  _2Hole,
  _3Hole,
  _4Hole,
}
