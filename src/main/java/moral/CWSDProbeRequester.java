package moral;

import java.net.InetAddress;

import org.w3c.dom.Element;

/**
 * Send Probe packet and receive ProbeMatches from a device.
 */
class CWSDProbeRequester {

    /**
     * A non-null value means a multicast probe is running; it is guarded by the synchronized start
     * and stop methods.
     */
    private CUDPMulticaster mUdpMulticaster;

    /**
     * Make XML message for probe.
     * @return XML message for probe
     */
    private static CWSDMessage createRequestMessage() {
        CWSDMessage message = new CWSDMessage().setTo("urn:schemas-xmlsoap-org:ws:2005:04:discovery")
                                               .setAction(CWSDMessage$ENamespace.WSD, "Probe");
        Element probe = message.createElement(CWSDMessage$ENamespace.WSD, "Probe");
        message.appendToBody(probe);
        {
            Element types = message.createElement(CWSDMessage$ENamespace.WSD, "Types");
            probe.appendChild(types);

            // List the device and scan discovery types.
            String typesValue = message.createDiscoveryTypeContent(CWSDMessage$EDiscoveryType.DEVICE) + " " + message.createDiscoveryTypeContent(CWSDMessage$EDiscoveryType.SCAN);
            types.setTextContent(typesValue);
        }
        return message;
    }

    /**
     * Send Probe to device by uni-cast method.
     * @param deviceAddress target IP address
     * @param timeout timeout
     * @return results and response message
     */
    static CWSDSynchronousResponse sendUnicast(CWSDHost deviceAddress, long timeout) {
        // The port can be pointed elsewhere by the system property "moral.wsd.port" (runs and tests
        // point it at a stand-in scanner on this machine).
        CWSDURL destinationUrl = new CWSDURL(deviceAddress, Integer.getInteger("moral.wsd.port", CWSDPlugin.WSD_DEFAULT_PORT_NUMBER), "/StableWSDiscoveryEndpoint/schemas-xmlsoap-org_ws_2005_04_discovery");
        CLog.d("Probe to " + destinationUrl.toStringForHttpClient());

        CHTTPResponse response = CWSDHttpCommunicator.sendSoap(destinationUrl, createRequestMessage().toString(), (int) timeout);
        // Statuses 201 to 299 and 404 are treated as "not supported", but 200 is excluded because
        // it carries ProbeMatches.
        if ((200 < response.statusCode() && response.statusCode() < 300) || response.statusCode() == 404) {
            return new CWSDSynchronousResponse("The operation is not supported on the device.");
        } else if (response.failureReason() == null) {
            // The returned response carries the resolved address, which is null when the host
            // could not be resolved.
            return new CWSDSynchronousResponse(new CWSDProbeResponse(deviceAddress.inetAddress(), response.messageBody()));
        } else {
            return new CWSDSynchronousResponse(response.failureReason());
        }
    }

    /**
     * Send Probe to devices by multi-cast method.
     * @param networkInterfaceAddress network interface address to send multi-cast probe
     * @param timeout timeout
     * @param listener listener of response
     */
    synchronized void startMulticast(InetAddress networkInterfaceAddress,
                                     int timeout,
                                     CWSDProbeRequester$IMulticastProbeMatchListener listener) {
        // A second start while one is running is ignored, so the first listener and timeout remain
        // in effect.
        if (mUdpMulticaster != null) {
            CLog.w("Multicast Probe was already started.");
            return;
        }

        mUdpMulticaster = new CUDPMulticaster(networkInterfaceAddress, timeout);
        mUdpMulticaster.start(createRequestMessage().toString(),
                              (addr, response) -> {
                                  CWSDProbeResponse probeResponse = new CWSDProbeResponse(addr, response);
                                  // Only responses that advertise the scan device type reach the
                                  // listener; all others are dropped quietly.
                                  if (probeResponse.types()
                                                   .contains(CWSDMessage$EDiscoveryType.SCAN)) {
                                      CLog.d("ProbeMatches from " + String.valueOf(addr));
                                      CLog.v("<ProbeMatches>\n" + response);
                                      listener.onProbeMatch(probeResponse);
                                  }
                              });
        CLog.d("Prober was started: " + networkInterfaceAddress.toString());
    }

    /**
     * Stop to send Probe to devices by multi-cast method.
     */
    synchronized void stopMulticast() {
        if (mUdpMulticaster == null) {
            CLog.w("Multicast Probe was not been started.");
            return;
        }

        // The field is cleared after stop, so a later startMulticast creates a new multicaster.
        mUdpMulticaster.stop();
        mUdpMulticaster = null;
        CLog.d("Prober was stopped.");
    }

}
