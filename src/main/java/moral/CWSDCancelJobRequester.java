/*
 * Builds a SOAP CancelJob request for a scanner job and posts it through the shared HTTP
 * communicator. The outcome goes to a listener, tagged with the caller's request id.
 */
package moral;

import org.w3c.dom.Element;

class CWSDCancelJobRequester {
    private final CWSDHttpCommunicator mHttpCommunicator;

    CWSDCancelJobRequester(CWSDHttpCommunicator communicator) {
        mHttpCommunicator = communicator;
    }

    /**
     * Addresses the message to the service URL, with an anonymous reply-to and this host's UUID as
     * sender, and places the job id in the request body.
     */
    private CWSDMessage createRequestMessage(CWSDURL url, int jobId) {
        CWSDMessage msg = new CWSDMessage()
                .setTo(url.toString())
                .setAction(CWSDMessage$ENamespace.SCA, "CancelJob")
                .setReplyTo("http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous")
                .setFrom("urn:uuid:" + CWSDMessage.HOST_UUID);

        Element body = (Element) msg.appendToBody(msg.createElement(CWSDMessage$ENamespace.SCA, "CancelJobRequest"));

        body.appendChild(msg.createElement(CWSDMessage$ENamespace.SCA, "JobId", jobId));

        return msg;
    }

    /**
     * id only tags the callback, while jobId names the scanner's job. A null failure reason from
     * the communicator counts as success.
     */
    void send(final int id, CWSDURL url, int jobId, long timeout, final CWSDCancelJobRequester$IWSDCancelJobResponseListener listener) {
        CWSDMessage req = createRequestMessage(url, jobId);
        CLog.d("CancelJob to " + url.toStringForHttpClient());
        // The cast narrows the long timeout to int.
        mHttpCommunicator.sendSoap(url, req.toString(), (int)timeout,
                response -> {
                    if (response.failureReason() == null) {
                        listener.onCancelJobResponse(id);
                    } else {
                        listener.onCancelJobFailed(id, response.failureReason());
                    }
                });
    }
}
