/*
 * Toner colours plus UNKNOWN, used as Toner's colorType.
 */
package jp.co.beltelio.printlib;

public enum Toner$ColorType {
  BLACK,
  YELLOW,
  MAGENTA,
  CYAN,
  UNKNOWN,
}
