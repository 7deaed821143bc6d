package moral;

import org.w3c.dom.Element;


/**
 * Creates and sends <code>GetScannerElements</code> Soap message.<br>
 * The GetScannerElements operation is used to retrieve a description of the
 * current state of the Scanner.<br>
 *
 */
class CWSDScannerElementsRequester {
	
	// ==================== private ====================
	
	private CWSDScannerElementsRequester() {
	}

	/**
	 * Creates a SOAP message that requests GetScannerElements operation.<br>
	 *
	 * @param scannerURL
	 * 		The <code>URL</code> for the scanner service.
	 * @return
	 * 		SOAP message.
	 */
	private static CWSDMessage createRequestMessage(final CWSDURL scannerURL) {
		// Addressed to the scanner service, with replies going to the anonymous WS-Addressing role
		// so the answer comes back on the same HTTP exchange.
		final CWSDMessage message = new CWSDMessage()
				.setTo(scannerURL.toString())
				.setAction(CWSDMessage$ENamespace.SCA, "GetScannerElements")
				.setReplyTo("http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous")
				.setFrom("urn:uuid:" + CWSDMessage.HOST_UUID);
		final Element scannerElements = (Element)
				message.appendToBody(message
						.createElement(CWSDMessage$ENamespace.SCA, "GetScannerElementsRequest"));
		final Element requestedElements = (Element)
				scannerElements.appendChild(
						message.createElement(CWSDMessage$ENamespace.SCA, "RequestedElements"));
		// Asks only for the ScannerConfiguration element.
		requestedElements.appendChild(message.createElement(CWSDMessage$ENamespace.SCA, "Name",
				message.createContent(CWSDMessage$ENamespace.SCA, "ScannerConfiguration")));
		return message;
	}

	/**
	 * Sends GetScannerElements request.<br>
	 * The GetScannerElements operation is used to retrieve a description
	 * of the current state of the Scanner.<br>
	 *
	 * @param scannerURL
	 * 		The <code>URL</code> for the scanner service.
	 * @param timeout_sec
	 * 		Timeout value.
	 * @return
	 * 		<code>CWSDSynchronousResponse</code> object
	 * 			containing the <code>CWSDScannerElementsResponse</code> object
	 * 			if it succeeded.<br>
	 * 		The failure reason of the HTTP response
	 * 			if it failed.<br>
	 */
	static CWSDSynchronousResponse send(final CWSDURL scannerURL, final long timeout_sec) {
		final CWSDMessage requestMessage
				= CWSDScannerElementsRequester.createRequestMessage(scannerURL);
		CLog.d("GetScannerElements to " + scannerURL.toStringForHttpClient());
		// Blocks the calling thread for up to the timeout; the cast truncates seconds to int.
		final CHTTPResponse httpResponse = CWSDHttpCommunicator.sendSoap(
				scannerURL,
				requestMessage.toString(),
				(int)timeout_sec);
		// A null failure reason marks success, and only then is the body parsed as a scanner
		// elements response.
		if(httpResponse.failureReason() == null) {
			return new CWSDSynchronousResponse(
					new CWSDScannerElementsResponse(httpResponse.messageBody()));
		} else {
			return new CWSDSynchronousResponse(httpResponse.failureReason());
		}
	}
}
