/*
 * Colour or monochrome output; PrintSettings defaults to COLOR.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$ColorType {
  COLOR,
  MONO,
}
