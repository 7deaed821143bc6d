/*
 * Converts between millimetres, inches and points at 72 points and 25.4 mm per inch, e.g. 210 mm
 * gives about 595.3 points.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * ポイントやミリメートルを変換する処理
 *
 */
public class Units {
  public static float mm_to_point(double inMm) {
      return (float)((inMm / 25.4) * 72);
  }

  public static float point_to_mm(double inPoint) {
      return (float)((25.4 * inPoint) / 72);
  }

  public static float inch_to_point(double inInch) {
      return (float)(inInch * 72);
  }

  public static float point_to_inch(double inPoint) {
      return (float)(inPoint / 72);
  }
}
