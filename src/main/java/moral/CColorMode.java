/*
 * String values for the color-mode setting under KEY, with isValid to check a value.
 */
package moral;

public class CColorMode {

    public static final String AUTO = "Auto";
    public static final String BW = "BlackAndWhite";
    public static final String COLOR = "FullColor";
    public static final String GRAY = "Grayscale";
    public static final String KEY = "ColorMode";

    private CColorMode() {
    }

    /**
     * Exact, case-sensitive match against the four mode constants; a null value throws
     * NullPointerException.
     */
    public static boolean isValid(String value)
    {
        return
            value.equals(AUTO) ||
            value.equals(BW) ||
            value.equals(GRAY) ||
            value.equals(COLOR);
    }
}
