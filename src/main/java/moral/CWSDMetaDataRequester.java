package moral;

/**
 * Request meta data to devices.
 */
class CWSDMetaDataRequester {

    private final CWSDHttpCommunicator mHttpCommunicator;

    CWSDMetaDataRequester(CWSDHttpCommunicator httpCommunicator) {
        mHttpCommunicator = httpCommunicator;
    }

    /**
     * Make XML message for Get.
     * @param targetUuid address of the target device
     * @return XML message for Get
     */
    private static CWSDMessage createRequestMessage(String targetUuid) {
        // The target UUID is used as the WS-Addressing To value, and the anonymous ReplyTo asks
        // for the reply on the same HTTP response.
        return new CWSDMessage().setTo(targetUuid)
                                .setAction(CWSDMessage$ENamespace.WXF, "Get")
                                .setReplyTo("http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous")
                                .setFrom("urn:uuid:" + CWSDMessage.HOST_UUID);
    }

    /**
     * Send request.
     * @param uri URI that the request is sent to
     * @param destinationUrl target host
     * @param timeout timeout of response
     * @return XML text received from device
     */
    static CWSDSynchronousResponse send(String uri, CWSDURL destinationUrl, long timeout) {
        CLog.d("Get to " + destinationUrl.toStringForHttpClient());

        // Narrowing the long timeout to int truncates any value above Integer.MAX_VALUE.
        CHTTPResponse response = CWSDHttpCommunicator.sendSoap(destinationUrl, createRequestMessage(uri).toString(), (int) timeout);
        if (response.failureReason() == null) {
            return new CWSDSynchronousResponse(new CWSDMetaDataResponse(uri, response.messageBody()));
        } else {
            return new CWSDSynchronousResponse(response.failureReason());
        }
    }

    /**
     * Send request.
     * @param uri URI that the request is sent to
     * @param destinationUrl target host
     * @param timeout timeout of response
     * @param listener listener to get response
     */
    void send(String uri,
              CWSDURL destinationUrl,
              long timeout,
              CWSDMetaDataRequester$IWSDMetaDataResponseListener listener) {
        CLog.d("Get to " + destinationUrl.toStringForHttpClient());

        mHttpCommunicator.sendSoap(destinationUrl,
                                   createRequestMessage(uri).toString(),
                                   (int) timeout,
                                   response -> {
                                       // Only the presence of a failure reason is checked here;
                                       // any status code without one is parsed as metadata.
                                       if (response.failureReason() == null) {
                                           listener.onMetaDataResponse(new CWSDMetaDataResponse(uri, response.messageBody()));
                                       } else {
                                           listener.onMetaDataFailed(response.failureReason());
                                       }
                                   });

    }

}
