/*
 * Callback carrying a parsed create-scan-job reply or a failure reason, keyed by request id.
 */
package moral;

interface CWSDCreateScanJobRequester$IWSDCreateScanJobResponseListener {
    void onCreateScanJobResponse(int requestId, CWSDCreateScanJobResponse res);
    void onCreateScanJobFailed(int requestId, String reason);
}
