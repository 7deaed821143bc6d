/*
 * String values for the background-elimination setting, filed under KEY.
 */
package moral;

public class CBackgroundElimination {

    public static final String DEVICE_DEFAULT = "DeviceDefault";
    public static final String KEY = "BackgroundElimination";
    public static final String OFF = "Off";
    public static final String ON = "On";

    private CBackgroundElimination() {
    }

    /**
     * Exact, case-sensitive match against ON, OFF and DEVICE_DEFAULT; a null value throws
     * NullPointerException.
     */
    public static boolean isValid(String value)
    {
        return
            value.equals(ON) ||
            value.equals(OFF) ||
            value.equals(DEVICE_DEFAULT);
    }
}
