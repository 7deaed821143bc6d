/*
 * String values for the compression-level setting under KEY, from LOW to HIGH plus DEVICE_DEFAULT,
 * with isValid to check a value.
 */
package moral;

public class CCompressionLevel {

    public static final String DEVICE_DEFAULT = "DeviceDefault";
    public static final String HIGH = "High";
    public static final String KEY = "CompressionLevel";
    public static final String LOW = "Low";
    public static final String MID_HIGH = "MidHigh";
    public static final String MID_LOW = "MidLow";
    public static final String NORMAL = "Normal";

    private CCompressionLevel() {
    }

    /**
     * Accepts exactly the six level constants, case-sensitively, so "high" is rejected; a null
     * value throws NullPointerException.
     */
    public static boolean isValid(String value)
    {
        return
            value.equals(HIGH) ||
            value.equals(MID_HIGH) ||
            value.equals(NORMAL) ||
            value.equals(MID_LOW) ||
            value.equals(LOW) ||
            value.equals(DEVICE_DEFAULT);
    }
}
