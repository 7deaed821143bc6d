package moral;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing input as IP address or Host name.
 */
class CWSDHost {

    private String mHostName = null;
    private InetAddress mAddress = null;
    private CWSDHost$EType mType = CWSDHost$EType.UNKNOWN;

    /**
     * Create instance and parse input as IP address or Host name.
     * @param input IP Address or HostName
     */
    CWSDHost(String input) {
        parse(input);
    }

    /**
     * Parse input as IP address or Host name.
     * @param input IP Address or HostName
     */
    private void parse(String input) {

        // Null and empty input both end as UNKNOWN with an empty host name, not null, so
        // hostName() never returns null.
        if (input == null || input.length() == 0) {
            mType = CWSDHost$EType.UNKNOWN;
            mAddress = null;
            mHostName = "";
            return;
        }

        // A bracketed literal such as "[fe80::1]" keeps only the inner text, so the stored host
        // name never carries the URL brackets.
        Pattern p = Pattern.compile("^\\[(.*)]$");
        Matcher m = p.matcher(input);
        if (m.matches()) {
            mHostName = m.group(1);
        } else {
            mHostName = input;
        }

        // Any resolution or decoding failure lands in the catch below, leaving the host name set
        // and the type UNKNOWN.
        try {
            // Strip a trailing zone ID before checking the address family.
            String hostWithoutZoneId = mHostName.replaceFirst("%[\\w\\-.~]+$", "");

            // The zone ID is stripped first because an encoded suffix such as "%25eth0" could stop
            // the address from parsing as IPv6.
            InetAddress ad1 = InetAddress.getByName(hostWithoutZoneId);
            if (ad1 instanceof Inet6Address && hostWithoutZoneId.contains(":")) {
                CLog.d("mHostName is Inet6Address : " + mHostName);

                // Decode a URL-encoded zone ID separator.
                mAddress = InetAddress.getByName(mHostName.replace("%25", "%"));

                mType = CWSDHost$EType.IPV6ADDRESS;
            } else {
                // This lookup may resolve a host name through DNS, so it can block and can throw
                // UnknownHostException.
                InetAddress inetAddress = InetAddress.getByName(mHostName);

                if (inetAddress instanceof Inet4Address && mHostName.matches("[0-9.]+|.*:.*")) {
                    CLog.d("mHostName is Inet4Address : " + mHostName);

                    mAddress = inetAddress;

                    mType = CWSDHost$EType.IPV4ADDRESS;
                } else {
                    CLog.d("mHostName is host name : " + mHostName);
                    // A host name that is not a literal is URL-decoded before the lookup, while
                    // mHostName keeps the encoded form for use in URLs.
                    mAddress = InetAddress.getByName(URLDecoder.decode(mHostName, "UTF-8"));

                    mType = CWSDHost$EType.DOMAIN_NAME;
                }
            }
        } catch (UnknownHostException | UnsupportedEncodingException e) {
            CLog.d("InetAddress.getByName threw " + e.toString());

            // mAddress may still hold a value from the IPv6 branch if the second lookup failed, so
            // this log can show a non-null address.
            CLog.w("targetAddress is not IP address : " + mAddress);
            mType = CWSDHost$EType.UNKNOWN;
        }
    }

    /**
     * Return string used as the host of URL.
     * @return string as the host of URL
     */
    String hostName() {
        return mHostName;
    }

    /**
     * Return IPv4 address.
     * @return IPv4 address
     */
    Inet4Address inet4Address() {
        // This returns null both before an address is resolved and when the resolved address is
        // IPv6.
        if (mAddress == null) {
            return null;
        } else if (mAddress instanceof Inet4Address) {
            return (Inet4Address) mAddress;
        }
        return null;
    }

    /**
     * Return IPv6 address.
     * @return IPv6 address
     */
    Inet6Address inet6Address() {
        if (mAddress == null) {
            return null;
        } else if (mAddress instanceof Inet6Address) {
            return (Inet6Address) mAddress;
        } else {
            return null;
        }
    }

    /**
     * Return IP address.
     * @return IP address
     */
    InetAddress inetAddress() {
        return mAddress;
    }

    /**
     * Return host type.
     * @return host type
     */
    CWSDHost$EType type() {
        return mType;
    }

}
