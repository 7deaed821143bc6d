/*
 * Static length conversions among inches, points (72 per inch), millimeters (25.4 per inch) and
 * microns; each is computed in double and narrowed to float.
 */
package jp.co.beltelio.printlib;

class UnitConverter {
    public static float inchesToPoints(double inches) {
        return (float) (inches * 72.0);
    }

    public static float micronsToMillimeters(double um) {
        return (float)(um / 1000.0);
    }

    public static float millimetersToPoints(double mm) {
        // Example: 210 mm / 25.4 * 72 ≈ 595.28 points.
        return (float) (mm / 25.4 * 72.0);
    }

    public static float pointsToMillimeters(double points) {
        return (float)(points * 25.4 / 72.0);
    }

    public static float hundredthInchesToMillimeters(double in) {
        // Example: 850 hundredths of an inch is 8.5 inches, or 215.9 mm.
        return (float)(in * 0.01 * 25.4);
    }
}
