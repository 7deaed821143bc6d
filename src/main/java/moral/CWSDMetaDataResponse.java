/*
 * Parses a WS-Transfer Get reply into the device's manufacturer, model name, friendly name and
 * scanner endpoint addresses. The constructor runs parse once, and the getters then return what it
 * stored. An XmlPullParser walks the reply, and a tag handler is fed each event; the id it returns
 * is compared with the ids registered for the wanted element paths. Any value whose element is
 * missing stays null. Addresses are buffered for each Hosted block and kept only if that block's
 * Types list names the scan service type.
 */
package moral;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Meta data response.
 */
class CWSDMetaDataResponse {

    /**
     * Taken from the constructor argument, not from the XML.
     */
    private final String mDeviceUUID;
    private String mManufacturer = null;
    private String mModelName = null;
    private String mFriendlyName = null;
    /**
     * Filled only by parse and handed out as-is by scannerAddresses(); it stays empty if no Hosted
     * block advertised the scan service.
     */
    private final List mScannerAddresses = new ArrayList<>();

    /**
     * Parse meta data response.
     * @param deviceUUID UUID of the device
     * @param xml XML response
     */
    CWSDMetaDataResponse(String deviceUUID, String xml) {
        mDeviceUUID = deviceUUID;
        parse(xml);
    }

    /**
     * Parse meta data response.
     * @param xml XML response
     */
    private void parse(String xml) {
        // Any exception, such as malformed XML or a null reply, is logged and swallowed; fields
        // set before the failure keep their values.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            CWSDXmlPullParsingTagsHandler handler = new CWSDXmlPullParsingTagsHandler();
            // Each add returns an integer id, and the TEXT and END_TAG branches below compare
            // these ids with handleEvent's result for the current event.
            int tagManufacturer = handler.add(CWSDXmlPullParsingTagsHandler.tagHandler("Manufacturer", CWSDMessage$ENamespace.WSDP.url()));
            int tagModelName = handler.add(CWSDXmlPullParsingTagsHandler.tagHandler("ModelName", CWSDMessage$ENamespace.WSDP.url()));
            int tagFriendlyName = handler.add(CWSDXmlPullParsingTagsHandler.tagHandler("FriendlyName", CWSDMessage$ENamespace.WSDP.url()));
            // Registers the nested path Hosted/EndpointReference/Address, so only addresses inside
            // a Hosted block are collected.
            int tagScanAddress = handler.add(CWSDXmlPullParsingTagsHandler.tagHandler("Hosted", CWSDMessage$ENamespace.WSDP.url()).childHandler("EndpointReference", CWSDMessage$ENamespace.WSA.url()).childHandler("Address", CWSDMessage$ENamespace.WSA.url()));
            int tagTypes = handler.add(CWSDXmlPullParsingTagsHandler.tagHandler("Hosted", CWSDMessage$ENamespace.WSDP.url()).childHandler("Types", CWSDMessage$ENamespace.WSDP.url()));
            int tagHosted = handler.add(CWSDXmlPullParsingTagsHandler.tagHandler("Hosted", CWSDMessage$ENamespace.WSDP.url()));
            // Buffers addresses for the current Hosted block; the choice waits for its END_TAG, so
            // Types may come before or after Address.
            List scannerAddresses = new ArrayList();
            boolean isScanner = false;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                int tag = handler.handleEvent(eventType, parser);
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        if (tag == tagManufacturer) {
                            // A repeated element overwrites the earlier value, so the last one
                            // wins.
                            mManufacturer = parser.getText().trim();
                        } else if (tag == tagModelName) {
                            mModelName = parser.getText().trim();
                        } else if (tag == tagFriendlyName) {
                            mFriendlyName = parser.getText().trim();
                        } else if (tag == tagScanAddress) {
                            scannerAddresses.add(parser.getText().trim());
                        } else if (tag == tagTypes) {
                            // Types holds whitespace-separated QNames, e.g. "wsdp:Device
                            // sca:ScannerServiceType"; the second token splits into "sca" and
                            // "ScannerServiceType", the prefix resolves to the scan namespace URL,
                            // and toEnum gives SCAN.
                            String[] types = parser.getText().trim().split("\\s+");
                            for (String type : types) {
                                String[] detailType = type.split(":");
                                // A token without a colon has no prefix to resolve and is skipped.
                                if (detailType.length > 1) {
                                    if (CWSDMessage$EServiceType.toEnum(parser.getNamespace(detailType[0]), detailType[1]) == CWSDMessage$EServiceType.SCAN) {
                                        isScanner = true;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // When a Hosted block closes, its buffered addresses are kept only if it
                        // was marked as a scanner.
                        if (tag == tagHosted) {
                            CLog.v("End of Hosted tag:" + parser.getName());
                            if (isScanner) {
                                if (scannerAddresses.size() > 0) {
                                    mScannerAddresses.addAll(scannerAddresses);
                                }
                            }
                            // Resetting both values keeps one Hosted block's addresses or scanner
                            // flag from carrying into the next.
                            scannerAddresses.clear();
                            isScanner = false;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            CLog.e(e.getMessage(), e);
        }
    }

    /**
     * Return UUID of the device.
     * @return UUID of the device
     */
    String deviceUUID() {
        return mDeviceUUID;
    }

    /**
     * Return friendly name.
     * @return friendly name
     */
    String friendlyName() {
        return mFriendlyName;
    }

    /**
     * Return manufacturer.
     * @return manufacturer
     */
    String manufacturer() {
        return mManufacturer;
    }

    /**
     * Return model name.
     * @return model name
     */
    String modelName() {
        return mModelName;
    }

    /**
     * Return URLs to connect.
     * @return URLs to connect
     */
    List scannerAddresses() {
        return mScannerAddresses;
    }
}
