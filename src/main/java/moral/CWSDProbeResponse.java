package moral;

import android.util.Xml;

import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * A class represents a response for a probe with actively discovery.
 */
class
CWSDProbeResponse
{
    /** A UUID of the device responded for the Probe request. */
    private String mDeviceUUID = null;

    /** A source address of the device responded for the Probe request. */
    private final InetAddress mSourceAddress;

    /** A URLs to get metadata about the device responded for the Probe request. */
    private final List mXAddrs = new ArrayList();

    /** A list of {@code EDiscoveryType} (such as wsdp:Device or psfxeip:ScanDeviceType) of the device. */
    private List mTypes = new ArrayList();

    /**
     * Constructor.
     * @param sourceAddress is an address of the device responded for a Probe request.
     * @param xmlString is an xml string received as a response for the Probe request.
     */
    CWSDProbeResponse(InetAddress sourceAddress, String xmlString)
    {
        mSourceAddress = sourceAddress;
        this.parse(xmlString);
    }

    /** Parses xml string. */
    private void
    parse(String xmlString)
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlString));

            List xAddrs = new ArrayList();

            String currentEltType = "";
            String currentEltNs = "";
            int event;
            // The loop reads the current event before advancing, so the first event
            // (START_DOCUMENT) is seen and skipped by the switch; parser.next() at the bottom
            // moves on once per pass.
            while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT)
            {
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                        // The element name and namespace stay set until the next start tag, so
                        // text after a nested element closes is still matched against the inner
                        // element's name.
                        currentEltType = parser.getName();
                        currentEltNs = parser.getNamespace();
                        break;
                    case XmlPullParser.TEXT:
                        String txt = parser.getText();
                        // Whitespace-only text between tags is skipped, so it never overwrites
                        // values taken from an element's real text.
                        if (txt.trim().length() == 0)
                        {
                            break;
                        }
                        if ("XAddrs".equals(currentEltType)
                                && CWSDMessage$ENamespace.WSD.url().equals(currentEltNs))
                        {
                            xAddrs = Arrays.asList(txt.trim().split("\\s+"));
                        }
                        else if ("Types".equals(currentEltType)
                                && CWSDMessage$ENamespace.WSD.url().equals(currentEltNs))
                        {
                            // Each Types element starts a fresh list, so only the last Types
                            // element counts.
                            mTypes = new ArrayList();
                            String[] types = txt.trim().split("\\s+");
                            for (String s : types)
                            {
                                CWSDMessage$EDiscoveryType type = null;
                                // A type is a qualified name "prefix:local"; the prefix is
                                // resolved against namespaces in scope at the current parser
                                // position. Entries without a colon, or that toEnum does not map,
                                // are dropped.
                                String typeItems[] = s.split(":");
                                if (typeItems.length > 1)
                                {
                                    type = CWSDMessage$EDiscoveryType.toEnum(
                                            parser.getNamespace(typeItems[0]),
                                            typeItems[1]);
                                }
                                if (type != null)
                                {
                                    mTypes.add(type);
                                }
                            }
                        }
                        else if ("Address".equals(currentEltType)
                                && CWSDMessage$ENamespace.WSA.url().equals(currentEltNs))
                        {
                            // The endpoint reference address is kept as the device UUID, trimmed;
                            // null stays if no such element appears.
                            mDeviceUUID = txt.trim();
                        }
                        break;
                }
                parser.next();
            }
            // Filters unusable URL.
            Iterator iter = xAddrs.iterator();
            while (iter.hasNext())
            {
                String hoge = (String)iter.next();
                CWSDURL cwsdURL = new CWSDURL((String)hoge);
                if (cwsdURL.host().inet6Address() != null
                        && cwsdURL.host().inet6Address().isAnyLocalAddress())
                {
                    continue;
                }
                mXAddrs.add((String)hoge);
            }
        }
        catch (Exception e)
        {
            // Any parse or URL error is logged and swallowed; fields set so far are kept and the
            // rest keep their defaults, so callers must check for null UUID and empty lists.
            CLog.e(e.getMessage(), e);
        }
    }

    /**
     * Gets a device UUID of this object.
     * @return A device UUID.
     */
    String
    deviceUUID()
    {
        return mDeviceUUID;
    }

    /**
     * Gets a source address of the device responded for the Probe request.
     * @return A source address.
     */
    InetAddress
    sourceAddress()
    {
        return mSourceAddress;
    }

    /**
     * Gets a list of {@code EDiscoveryType} (such as wsdp:Device or psfxeip:ScanDeviceType) of the device.
     * @return A list of Service Types.
     */
	List
    types()
    {
        return mTypes;
    }

    /**
     * Gets a URLs to get metadata about the device responded for the Probe request.
     * @return The list of URLs obtained from 'Probe Matches' messages
     */
    List
    xAddrs()
    {
        return mXAddrs;
    }
}
