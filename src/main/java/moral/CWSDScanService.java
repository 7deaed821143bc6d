package moral;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

/**
 * Scan server plugin for WSD protocol.
 */
class CWSDScanService
implements IScanServicePlugin
{
	/**
	 * Gets a scanner object from an address.
	 * @param pin is not applicable to WSD and is ignored.
	 * @param address is an IP address where the WSD device is to search for.
	 * @param port is not applicable to WSD and is ignored.
	 * @param timeout is a time out in milliseconds.
	 * @param localizedReason is a localized error message when the function failed.
	 * @return A {@code IPluginScanner} object or null when the function failed.
	 */
	@Override
	public IPluginScanner
	getScanner(String pin, String address, int port, long timeout, StringBuffer localizedReason)
	{
		// Only a literal IPv4 or IPv6 address is accepted; host names and unparseable text return
		// null.
		final CWSDHost targetHost = new CWSDHost(address);
		if (targetHost.type() == CWSDHost$EType.UNKNOWN || targetHost.type() == CWSDHost$EType.DOMAIN_NAME)
		{
			CLog.d("targetAddress is invalid.");
			return null;
		}
		
		// 1. Sends a unicast probe.
		final CWSDSynchronousResponse probeResponse = CWSDProbeRequester.sendUnicast(
				targetHost,
				timeout);
		if (!probeResponse.isSuccessed())
		{
			CLog.w("ProbeFailed: " + probeResponse.failureReason());
			localizedReason.append(probeResponse.failureReason());
			return null;
		}
		// An empty XAddrs list or missing UUID leaves no way to request metadata, so the search
		// stops with a generic reason.
		if (((CWSDProbeResponse) probeResponse.content()).xAddrs().isEmpty())
		{
			CLog.w("Failed to get XAddrs.");
			localizedReason.append("The operation failed by an unexpected reason.");
			return null;
		}
		if (((CWSDProbeResponse) probeResponse.content()).deviceUUID() == null)
		{
			CLog.w("Failed to get UUID.");
			localizedReason.append("The operation failed by an unexpected reason.");
			return null;
		}

		// 2. Sends a metadata request.
		final CWSDSynchronousResponse metaDataResponse = CWSDMetaDataRequester.send(
				((CWSDProbeResponse) probeResponse.content()).deviceUUID(),
				CWSDURL.extractOneFromList(((CWSDProbeResponse) probeResponse.content()).xAddrs(),
						((CWSDProbeResponse) probeResponse.content()).sourceAddress()),
				timeout);
		if (!metaDataResponse.isSuccessed())
		{
			CLog.w("MetaDataFailed: " + metaDataResponse.failureReason());
			localizedReason.append(metaDataResponse.failureReason());
			return null;
		}
		if (((CWSDMetaDataResponse) metaDataResponse.content()).scannerAddresses().isEmpty())
		{
			CLog.w("Failed to get scanner address.");
			localizedReason.append("The operation failed by an unexpected reason.");
			return null;
		}

		// 3. Sends a GetScannerElement request.
		final CWSDURL url = CWSDURL.extractOneFromList(((CWSDMetaDataResponse) metaDataResponse.content()).scannerAddresses(), targetHost.inetAddress());
		final CWSDSynchronousResponse response = CWSDScannerElementsRequester.send(url, timeout);
		if (!response.isSuccessed())
		{
			CLog.w("GetScannerElementsFailed: " + response.failureReason());
			localizedReason.append(response.failureReason());
			return null;
		}
		
    	// Each failure returns null after appending a reason to localizedReason; reaching here
    	// means all three exchanges succeeded.
    	return new CWSDScanner(targetHost, url, (CWSDMetaDataResponse) metaDataResponse.content(),
    			(CWSDScannerElementsResponse) response.content(), timeout);
	}
	
	/**
	 * Always throws, because SSL is not supported for WSD.
	 */
	@Override
	public 
	IPluginScanner getScanner(String pin, String address, int port, long timeout, TrustManager trustManager, HostnameVerifier hostnameVerifier, StringBuffer localizedReason)
	{
		throw new UnsupportedOperationException("WSDPlugin doesn't support SSL.");
	}
}
