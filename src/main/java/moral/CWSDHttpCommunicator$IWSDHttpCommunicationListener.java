package moral;

/**
 * Listener for HTTP communication.
 */
interface CWSDHttpCommunicator$IWSDHttpCommunicationListener {

    /**
     * Called when response from device is received.
     * @param response HTTP response
     */
    void onHttpResponse(CHTTPResponse response);

}
