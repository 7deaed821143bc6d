/*
 * Record of one toner's colour, status code and level, held in public mutable fields; the
 * constructor does not check the status against the STATUS_ constants.
 */
package jp.co.beltelio.printlib;

public class Toner {

  public static final int STATUS_AVAILABLE = 1;
  public static final int STATUS_AT_LEAST_ONE = -3;
  public static final int STATUS_EMPTY = 0;
  public static final int STATUS_UNKNOWN = -2;

  public Toner$ColorType colorType;
  public int tonerStatus;
  public float tonerLevel;

  public Toner(Toner$ColorType colorType, int tonerStatus, float tonerLevel) {
    this.colorType = colorType;
    this.tonerStatus = tonerStatus;
    this.tonerLevel = tonerLevel;
  }
}
