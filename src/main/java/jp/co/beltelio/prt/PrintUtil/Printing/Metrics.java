/*
 * Converts lengths between millimetres, inches and points, using 25.4 mm per inch and 72 points
 * per inch.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class Metrics {
	public static double mm_to_point( double in )
	{
		return (in * (1.0/25.4) * 72.0);
	}
	public static double inch_to_point( double in )
	{
		return (in*72.0);
	}
	public static double point_to_inch( double in )
	{
		return (in*(1.0/72.0));
	}
}
