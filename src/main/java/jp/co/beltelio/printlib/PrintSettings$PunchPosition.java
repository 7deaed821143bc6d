/*
 * Edge used for punching; PrintSettings defaults to Left.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$PunchPosition {
  Left,
  Top,
}
