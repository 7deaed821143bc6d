/*
 * Callback reporting the success or failure, with a reason, of a cancel-job request.
 */
package moral;

interface CWSDCancelJobRequester$IWSDCancelJobResponseListener {
    void onCancelJobResponse(int id);
    void onCancelJobFailed(int id, String reason);
}
