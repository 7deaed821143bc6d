package moral;

/**
 * <p>
 * The CImageMode name constant.
 * </p>
 */
public class CImageMode {

    /** The name of {@code Auto} value. */
    public static final String AUTO = "Auto";

    /** The name of {@code Text} value. */
    public static final String TEXT = "Text";

    /** The name of {@code Halftone} value. */
    public static final String HALFTONE = "Halftone";

    /** The name of {@code Photo} value. */
    public static final String PHOTO = "Photo";

    /** The name of {@code Magazine} value. */
    public static final String MAGAZINE = "Magazine";

    /** The name of {@code Mixed} value. */
    public static final String MIXED = "Mixed";

    /** The name of {@code Map} value. */
    public static final String MAP = "Map";

    /** The name of {@code ImageMode} attribute. */
    public static final String KEY = "ImageMode";

    /** The tag of image mode value. This indicates that image mode is device default. */
    public static final String DEVICE_DEFAULT = "DeviceDefault";

    /**
     * Constructor of {@code CImageMode}.
     */
    private CImageMode() {
    }

    /**
     * <p>
     * Checks the value is valid as a value of the ImageMode.
     * </p>
     *
     * @param value the value to be checked.
     * @return true if the value is valid, otherwise false.
     */
    public static boolean isValid(final String value) {
        // Exact, case-sensitive match against the listed names including DeviceDefault; null
        // throws NullPointerException.
        return (value.equals(AUTO) ||
                value.equals(TEXT) ||
                value.equals(HALFTONE) ||
                value.equals(PHOTO) ||
                value.equals(MAGAZINE) ||
                value.equals(MIXED) ||
                value.equals(MAP) ||
                value.equals(DEVICE_DEFAULT));
    }
}
