/*
 * All pages or a from-to page range; default ALL_PAGES.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$Range {
  ALL_PAGES,
  PAGES,
}
