/*
 * Turns scan parameters into a SOAP CreateScanJob request and sends it, then parses a successful
 * reply into a response object for the listener. The request body is a scan ticket with an
 * optional job name, then document parameters and then front-side settings. Document parameters
 * cover format, image count, input source, content type and size. Front-side settings cover scan
 * region, color processing and resolution. Settings that do not map to a known value are left out
 * rather than sent. Most mapped settings carry a MustHonor attribute set to true.
 */
package moral;

import org.w3c.dom.Element;

class CWSDCreateScanJobRequester {
    private final CWSDHttpCommunicator mHttpCommunicator;

    CWSDCreateScanJobRequester(CWSDHttpCommunicator communicator) {
        mHttpCommunicator = communicator;
    }

    /**
     * compressionHint may be null, in which case no Format element is added.
     */
    private CWSDMessage createRequestMessage(CWSDURL url, CScanParameters parameters, String compressionHint) {
        CWSDMessage request = new CWSDMessage().setTo(url.toString()).
                setAction(CWSDMessage$ENamespace.SCA, "CreateScanJob").
                setReplyTo("http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous").
                setFrom("urn:uuid:" + CWSDMessage.HOST_UUID);

        Element body = (Element) request.appendToBody(request.createElement(CWSDMessage$ENamespace.SCA, "CreateScanJobRequest"));

        Element scanTicket = (Element) body.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "ScanTicket"));

        Element jobDescription = (Element) scanTicket.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "JobDescription"));
        if (parameters.documentName() != null) {
            jobDescription.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "JobName", parameters.documentName()));
        }

        Element documentParameters = (Element) scanTicket.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "DocumentParameters"));

        // Format
        if (compressionHint != null) {
            // The hint is sent as the format value exactly as given.
            Element compression = (Element) documentParameters.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "Format", compressionHint));
            compression.setAttributeNode(request.createAttribute(CWSDMessage$ENamespace.SCA, "MustHonor", "true"));
        }

        // Image count
        documentParameters.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "ImagesToTransfer", "0"));

        // Input Source
        {
            // Maps device and plex to an input source: Platen only with Simplex, ADF with Simplex,
            // and ADFDuplex with Duplex or Tumble. Any other pair, such as Platen with Duplex,
            // adds no InputSource element.
            String inputSource = null;
            if ("Platen".equals(parameters.inputDevice()) && "Simplex".equals(parameters.plex())) {
                inputSource = "Platen";
            } else if ("ADF".equals(parameters.inputDevice())) {
                if ("Simplex".equals(parameters.plex())) {
                    inputSource = "ADF";
                } else if ("Duplex".equals(parameters.plex()) || "Tumble".equals(parameters.plex())) {
                    inputSource = "ADFDuplex";
                }
            }
            if (inputSource != null) {
                Element sourceElm = (Element) documentParameters.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "InputSource", inputSource));
                sourceElm.setAttributeNode(request.createAttribute(CWSDMessage$ENamespace.SCA, "MustHonor", "true"));
            }
        }

        // Content Type
        if (parameters.imageMode() != null && !parameters.imageMode().equals("DeviceDefault")) {
            // A null imageMode and DeviceDefault both leave ContentType out.
            documentParameters.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "ContentType", parameters.imageMode()));
        }

        // Size
        Element inputSize = (Element) documentParameters.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "InputSize"));
        // InputSize is always sent and marked MustHonor. It holds either the auto-detect flag or
        // an explicit media size.
        inputSize.setAttributeNode(request.createAttribute(CWSDMessage$ENamespace.SCA, "MustHonor", "true"));

        // Stays null whenever auto-detect is chosen, which also suppresses the ScanRegion below.
        CMediumSizeAndDirections mediumSize = null;
        // A null or Auto size requests document size auto-detection.
        if (parameters.scanSize() == null || parameters.scanSize().equals("Auto")) {
            inputSize.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "DocumentSizeAutoDetect", "true"));
        } else {
            mediumSize = CMediumSizeAndDirections.mediumSizeAndDirections(
                    parameters.scanSize(), parameters.scanDirection());
            // A size and direction pair the helper does not recognize falls back to auto-detect
            // instead of failing.
            if (mediumSize != null) {
                Element inputMediaSize = (Element) inputSize.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "InputMediaSize"));
                inputMediaSize.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "Width", mediumSize.milliInchWidth()));
                inputMediaSize.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "Height", mediumSize.milliInchHeight()));
            } else {
                inputSize.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "DocumentSizeAutoDetect", "true"));
            }
        }

        Element mediaSides = (Element) documentParameters.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "MediaSides"));

        Element mediaFront = (Element) mediaSides.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "MediaFront"));

        // A region is added only with an explicit size. It starts at offset 0,0 and uses the same
        // width and height as InputMediaSize.
        if (mediumSize != null) {
            Element scanRegion = (Element) mediaFront.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "ScanRegion"));
            Element ScanRegionXOffset = (Element) scanRegion.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "ScanRegionXOffset", 0));
            ScanRegionXOffset.setAttributeNode(request.createAttribute(CWSDMessage$ENamespace.SCA, "MustHonor", "true"));
            Element ScanRegionYOffset = (Element) scanRegion.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "ScanRegionYOffset", 0));
            ScanRegionYOffset.setAttributeNode(request.createAttribute(CWSDMessage$ENamespace.SCA, "MustHonor", "true"));
            scanRegion.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "ScanRegionWidth", mediumSize.milliInchWidth()));
            scanRegion.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "ScanRegionHeight", mediumSize.milliInchHeight()));
        }

        // Color Processing
        String colorProcessingValue = null;
        // colorMode() must be non-null, since a switch on a null String throws
        // NullPointerException. Any value outside the three cases leaves ColorProcessing out.
        switch (parameters.colorMode()) {
            case "FullColor":
                colorProcessingValue = "RGB24";
                break;

            case "Grayscale":
                colorProcessingValue = "Grayscale8";
                break;

            case "BlackAndWhite":
                colorProcessingValue = "BlackAndWhite1";
                break;
        }
        if (colorProcessingValue != null) {
            Element colorProcessing = (Element) mediaFront.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "ColorProcessing", colorProcessingValue));
            colorProcessing.setAttributeNode(request.createAttribute(CWSDMessage$ENamespace.SCA, "MustHonor", "true"));
        }

        // Resolution
        {
            CLog.v("Resolution String: " + parameters.resolution());
            // A non-positive value from the helper omits the Resolution element. Otherwise the one
            // value serves as both width and height, so 300 gives 300 by 300.
            int resolution = CResolution.resolutionValue(parameters.resolution());
            CLog.v("Resolution Value: " + resolution);
            if (resolution > 0) {
                Element resolutionElm = (Element) mediaFront.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "Resolution"));
                resolutionElm.setAttributeNode(request.createAttribute(CWSDMessage$ENamespace.SCA, "MustHonor", "true"));
                resolutionElm.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "Width", resolution));
                resolutionElm.appendChild(request.createElement(CWSDMessage$ENamespace.SCA, "Height", resolution));
            }
        }

        return request;
    }

    /**
     * Builds the request, then posts it. The communicator receives the given timeout plus 20,
     * narrowed to int; for example, 60 becomes 80.
     */
    void send(final int id, CWSDURL url, CScanParameters parameters, String compressionHint, long timeout,
              final CWSDCreateScanJobRequester$IWSDCreateScanJobResponseListener listener) {
        CWSDMessage req = createRequestMessage(url, parameters, compressionHint);
        CLog.d("CreateScanJob to " + url.toStringForHttpClient());
        mHttpCommunicator.sendSoap(url, req.toString(), (int)(timeout + 20),
                response -> {
                    if (response.failureReason() == null) {
                        // Only the reply body is parsed. The response object records job id, token
                        // and fault flags without throwing, so the listener must inspect them.
                        listener.onCreateScanJobResponse(id, new CWSDCreateScanJobResponse(response.messageBody()));
                    } else {
                        listener.onCreateScanJobFailed(id, response.failureReason());
                    }
                });
    }
}
