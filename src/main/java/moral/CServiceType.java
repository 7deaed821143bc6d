package moral;

/**
 * This class defines the type of the service.
 */
public class CServiceType {
    /**
     * This is the type of service related to copying.
     */
    public static final String COPY = "Copy";

    /**
     * This is the type of service related to faxing.
     */
    public static final String FAX = "Fax";

    /**
     * This is the type of service related to the mailbox.
     */
    public static final String MAILBOX = "Mailbox";

    /**
     * This is the type of service related to scanning.
     */
    public static final String SCAN = "Scan";

    private CServiceType() {
        // class is not instantiated.
    }

    /**
     * Specifies whether the string is the correct service type.
     *
     * @param value the service type
     * @return {@code true} if the string is the correct service type
     */
    public static boolean isValid(String value) {
        // Case-sensitive; a null value throws NullPointerException.
        return (value.equals(SCAN)
                || value.equals(COPY)
                || value.equals(MAILBOX)
                || value.equals(FAX));
    }
}
