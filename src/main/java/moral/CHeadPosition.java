package moral;

/**
 * <p>
 * The CHeadPosition name constant.
 * </p>
 */
public class CHeadPosition {

    /** The name of {@code Top} column side. */
    public static final String TOP = "Top";

    /** The name of {@code Left} column side. */
    public static final String LEFT = "Left";

    /** The name of the job element. */
    public static final String KEY = "HeadPosition";

    /** This uses the value of the device default. */
    public static final String DEVICE_DEFAULT = "DeviceDefault";

    /**
     * Constructor of {@code CHeadPosition}.
     */
    private CHeadPosition() {
    }

    /**
     * <p>
     * Checks the value is valid as a value of the CHeadPosition.
     * </p>
     *
     * @param value the value to be checked.
     * @return true if the value is valid, otherwise false.
     */
    public static boolean isValid(final String value) {
        // Matching is exact and case sensitive; a null value throws NullPointerException.
        return (value.equals(TOP) ||
                value.equals(LEFT) ||
                value.equals(DEVICE_DEFAULT));
    }

}
