package moral;

/**
 * Listener to get meta data.
 */
interface CWSDMetaDataRequester$IWSDMetaDataResponseListener {

    /**
     * Called to notify receiving meta data response.
     * @param response meta data response
     */
    void onMetaDataResponse(CWSDMetaDataResponse response);

    /**
     * Called to notify receiving HTTP error or parse error.
     * @param failureReason reason of failure
     */
    void onMetaDataFailed(String failureReason);

}
