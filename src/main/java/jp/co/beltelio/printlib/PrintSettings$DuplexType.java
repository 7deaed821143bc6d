/*
 * One-sided or two-sided printing by edge; PrintSettings defaults to SIMPLEX.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$DuplexType {
  SIMPLEX,
  DUPLEX_SHORTEDGE,
  DUPLEX_LONGEDGE,
}
