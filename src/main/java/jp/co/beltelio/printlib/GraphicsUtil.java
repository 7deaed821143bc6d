/*
 * Provides a weighted RGB-to-gray conversion clamped to 0..255 and an enum naming four pixel color
 * layouts.
 */
package jp.co.beltelio.printlib;

class GraphicsUtil {
    public static int toGray(int r, int g, int b) {
        double d = r * 0.299 + g * 0.587 + b * 0.114;
        if (d < 0.0d) {
            return 0;
        }
        return d > 255.0d ? 255 : (int) d;
    }

    public enum ColorSpace {
        Gray,
        RGB,
        XRGB,
        CMYK
    }
}
