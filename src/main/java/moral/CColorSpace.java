/*
 * String names for image color spaces, filed under KEY; only constants, with no validity check,
 * and no instances since the constructor is private.
 */
package moral;

public class CColorSpace {

    public static final String CMYK = "CMYK";
    public static final String KEY = "ColorSpace";
    public static final String LAB = "Lab";
    public static final String RGB = "RGB";
    public static final String UNKNOWN = "Unknown";
    public static final String YCBCR = "YCbCr";

    private CColorSpace() {
    }
}
