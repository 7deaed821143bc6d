package moral;

/**
 * Listener to get probe matches.
 */
interface CWSDProbeRequester$IMulticastProbeMatchListener {

    /**
     * Called to notify receiving probe match response.
     * @param response probe match response
     */
    void onProbeMatch(CWSDProbeResponse response);

}
