/*
 * Converts lengths to points: 25.4 mm, or 1 inch, is 72 points.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public class UnitConverter
{
  /**
   * Example: 210 mm gives 210 / 25.4 * 72, about 595.28 points.
   */
  public static float mmToPoints(double millimeters)
  {
    return (float)(millimeters / 25.4D * 72.0D);
  }

  /**
   * Example: 8.5 inches gives 612 points.
   */
  public static float inchesToPoints(double inches)
  {
    return (float)(inches * 72.0D);
  }
}
