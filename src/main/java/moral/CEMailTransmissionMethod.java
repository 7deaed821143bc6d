/*
 * String values for how scanned e-mail content is delivered, filed under KEY, with isValid to
 * check a value.
 */
package moral;

public class CEMailTransmissionMethod {

    public static final String ATTACHMENT = "Attachment";
    public static final String DEVICE_DEFAULT = "DeviceDefault";
    public static final String KEY = "EMailTransmissionMethod";
    public static final String URL = "URL";

    private CEMailTransmissionMethod() {
    }

    /**
     * Exact, case-sensitive match against ATTACHMENT, URL and DEVICE_DEFAULT; a null value throws
     * NullPointerException.
     */
    public static boolean isValid(String value) {
        return
            value.equals(ATTACHMENT) ||
            value.equals(URL) ||
            value.equals(DEVICE_DEFAULT);
    }
}
