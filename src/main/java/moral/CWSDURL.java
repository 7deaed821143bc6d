package moral;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL of a WSD endpoint (such as an XAddr or the address of a hosted scanner service).
 */
class CWSDURL {

    private static final Pattern URL_PATTERN = Pattern.compile("^([A-Za-z][A-Za-z0-9+.\\-]*)://(\\[[^\\]]*]|[^:/?#]*)(?::(\\d+))?(.*)$");

    private final String mScheme;
    private final CWSDHost mHost;
    private final int mPort;
    private final String mPath;

    /**
     * Create instance from a host, port number and path.
     * @param host host
     * @param port port number
     * @param path path beginning with "/"
     */
    CWSDURL(CWSDHost host, int port, String path) {
        mScheme = "http";
        mHost = host;
        mPort = port;
        mPath = path;
    }

    /**
     * Create instance by parsing a URL string, e.g. "http://192.168.0.2:80/wsd/scan".
     * @param url URL string
     */
    CWSDURL(String url) {
        Matcher m = URL_PATTERN.matcher(url == null ? "" : url.trim());
        if (m.matches()) {
            mScheme = m.group(1);
            mHost = new CWSDHost(m.group(2));
            // -1 means no port, and toString then writes none. Digits too large for an int throw
            // NumberFormatException.
            mPort = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
            mPath = m.group(4);
        } else {
            // A null or unparsable string gives a host made from null and an empty path.
            mScheme = "http";
            mHost = new CWSDHost(null);
            mPort = -1;
            mPath = "";
        }
    }

    /**
     * Pick the URL whose host is the given address, else one of the same address family, else the
     * first one.
     * @param urls list of URL strings
     * @param address address of the device
     * @return the URL, null if the list holds none
     */
    static CWSDURL extractOneFromList(List urls, InetAddress address) {
        CWSDURL first = null;
        CWSDURL sameFamily = null;
        // Every element must be a String, or the cast throws.
        for (Object o : urls) {
            CWSDURL url = new CWSDURL((String) o);
            InetAddress a = url.host().inetAddress();
            if (first == null) {
                first = url;
            }
            // A URL whose host gives no address, or any URL when the device address is null, can
            // only be used as the first-URL fallback.
            if (a == null || address == null) {
                continue;
            }
            if (a.equals(address)) {
                return url;
            }
            // The same address class means the same family (Inet4Address or Inet6Address).
            if (sameFamily == null && a.getClass() == address.getClass()) {
                sameFamily = url;
            }
        }
        // An empty list gives null.
        return sameFamily != null ? sameFamily : first;
    }

    /**
     * Return host.
     * @return host
     */
    CWSDHost host() {
        return mHost;
    }

    private String toString(boolean encodeZoneId) {
        String host = mHost.hostName();
        // A host holding ":" is treated as IPv6 even when its type says otherwise.
        if (mHost.type() == CWSDHost$EType.IPV6ADDRESS || host.indexOf(':') >= 0) {
            // Encoding replaces only the first "%" not already followed by "25": "fe80::1%eth0"
            // becomes "fe80::1%25eth0", and "%25" stays as it is. Decoding turns every "%25" back
            // into "%".
            host = encodeZoneId ? host.replaceFirst("%(?!25)", "%25") : host.replace("%25", "%");
            host = "[" + host + "]";
        }
        return mScheme + "://" + host + (mPort < 0 ? "" : ":" + mPort) + mPath;
    }

    /**
     * Return the URL string used for the HTTP client (a zone ID is written with a plain "%").
     * @return URL string
     */
    String toStringForHttpClient() {
        return toString(false);
    }

    /**
     * Return the URL string handed to image retrieval (a zone ID is written URL-encoded).
     * @return URL string
     */
    String toStringForRetrieveImage() {
        return toString(true);
    }

    /**
     * Return the URL to connect.
     * @return URL, null if it cannot be built
     */
    URL toURL() {
        try {
            return new URL(toStringForHttpClient());
        } catch (MalformedURLException e) {
            // Callers get null instead of an exception.
            CLog.e(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public String toString() {
        return toString(true);
    }
}
