/*
 * Pages-per-sheet choices, NONE or 2 to 32; default NONE.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$Nup {
  NONE,
  _2up,
  _4up,
  _8up,
  _16up,
  _32up,
}
