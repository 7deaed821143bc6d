package moral;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP communication.
 */
class CWSDHttpCommunicator {

    /**
     * A single thread means asynchronous requests run one at a time, in the order they were
     * submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Send SOAP message by HTTP synchronously.
     * @param url URL to connect
     * @param message SOAP message
     * @param timeout Timeout time in milliseconds
     * @return status code and response string or failure reason.
     */
    static CHTTPResponse sendSoap(CWSDURL url, String message, int timeout) {
        URL connectableUrl = url.toURL();
        // A URL that cannot be built becomes a failure response instead of an exception, so
        // callers only need to check failureReason().
        if (connectableUrl == null) {
            return new CHTTPResponse("The operation failed by an unexpected reason.");
        }
        Map<String, String> requestProperties = new HashMap<>();
        requestProperties.put("Content-Type", "application/soap+xml");

        // Send HTTP request.
        return CHTTPURLConnectionUtility.post(connectableUrl, requestProperties, message, timeout);
    }

    /**
     * Send SOAP message by HTTP asynchronously.
     * @param url URL for HTTP connection
     * @param message SOAP message
     * @param timeout Timeout time in milliseconds
     * @param listener Listener for response
     */
    void sendSoap(CWSDURL url,
                  String message,
                  int timeout,
                  CWSDHttpCommunicator$IWSDHttpCommunicationListener listener) {
        // The listener is called on the executor thread, not on the caller's thread.
        mExecutor.execute(() -> {
            CHTTPResponse response = CWSDHttpCommunicator.sendSoap(url, message, timeout);
            listener.onHttpResponse(response);
        });
    }

}
