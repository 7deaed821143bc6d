/*
 * Page scaling choices; PrintSettings defaults to FIT_TO_PAPER_SIZE.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$PageSize {
  FIT_TO_PAPER_SIZE,
  NO_SCALING,
}
