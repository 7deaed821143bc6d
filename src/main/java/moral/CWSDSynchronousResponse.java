package moral;

/**
 * Result of a synchronous WSD request: either the parsed response or the failure reason.
 */
class CWSDSynchronousResponse {

    private final Object mContent;
    private final String mFailureReason;

    /**
     * Create a successful result.
     * @param content parsed response
     */
    CWSDSynchronousResponse(Object content) {
        mContent = content;
        mFailureReason = null;
    }

    /**
     * Create a failed result.
     * @param failureReason failure reason
     */
    CWSDSynchronousResponse(String failureReason) {
        mContent = null;
        mFailureReason = failureReason;
    }

    /**
     * Return parsed response.
     * @return parsed response, null if the request failed
     */
    Object content() {
        return mContent;
    }

    /**
     * Return failure reason.
     * @return failure reason, null if the request succeeded
     */
    String failureReason() {
        return mFailureReason;
    }

    /**
     * Return whether the request succeeded.
     * @return true if succeeded
     */
    boolean isSuccessed() {
        // Only the reason decides, so a success may carry null content, and a failure made with a
        // null reason counts as a success.
        return mFailureReason == null;
    }
}
