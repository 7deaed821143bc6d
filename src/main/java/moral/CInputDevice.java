package moral;

/**
 * <p>
 * The CInputDevice name constant.
 * </p>
 */
public class CInputDevice {

    /** The name of a platen value. */
    public static final String PLATEN = "Platen";

    /** The name of a ADF value. */
    public static final String ADF = "ADF";

    /** The name of a auto switching value. */
    public static final String AUTO = "Auto";

    /** The name of the InputDevice attribute. */
    public static final String KEY = "InputDevice";

    /**
     * Constructor of {@code CInputDevice}.
     */
    private CInputDevice() {
    }

    /**
     * <p>
     * Checks the value is valid as a value of the InputDevice.
     * </p>
     *
     * @param value the value to be checked.
     * @return true if the value is valid, otherwise false.
     */
    public static boolean isValid(final String value) {
        // Exact, case-sensitive match; null throws NullPointerException.
        return (value.equals(PLATEN) ||
                value.equals(ADF) ||
                value.equals(AUTO));
    }
}
