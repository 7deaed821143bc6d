/*
 * Human-readable failure reasons that are passed as the reason string to scan listener callbacks.
 * The text itself is the value, so code that tells reasons apart compares strings with equals. Any
 * caller that tests for a particular reason therefore has to use these constants rather than their
 * own copy of the text.
 */
package moral;

public class CFailureReason {

    public static final String ACCESSORY_ERROR = "An accessory error occurred.";
    public static final String BAD_REQUEST = "Some invalid parameters were specified.";
    public static final String CANNOT_CONNECT_TO_SERVER = "Could not connect to the device.";
    public static final String CANNOT_CONVERT_FILE_FORMAT = "Could not convert file format.";
    public static final String CANNOT_STORE_FILE = "Could not store the file.";
    public static final String DISCONNECTED_AFTER_STARTED = "Disconnected after the job started";
    public static final String INTERNAL_SERVER_ERROR = "An internal server error occurred.";
    public static final String INVALID_CERTIFICATE = "The certificate is invalid.";
    /**
     * CAbstractScanner treats this reason specially: prepareCancel sets it when no other reason is
     * stored, and notifyListenerScanEnd reports it through onAborted instead of onFailed.
     */
    public static final String JOB_CANCELED = "The job has been canceled.";
    public static final String METHOD_NOT_ALLOWED = "The method is not allowed.";
    public static final String NOT_FOUND = "The target component is not found.";
    public static final String NOT_IMPLEMENTED = "The operation is not supported on the device.";
    public static final String NO_CONTENT = "There is no content on the device.";
    public static final String OTHERS = "The operation failed by an unexpected reason.";
    public static final String SERVICE_RESTRICTED = "The service is restricted.";
    public static final String SERVICE_UNAVAILABLE = "The operation is not available temporarily.";
    public static final String TIMED_OUT = "The connection timed out.";
    public static final String UNAUTHORIZED = "The authorization failed.";

    private CFailureReason() {
    }
}
