package moral;

/**
 * XML namespaces used in WS-Discovery messages.
 */
enum CWSDMessage$ENamespace {

    /**
     * soap-envelope
     */
    SOAP1("soap1", "http://schemas.xmlsoap.org/soap/envelope/"),

    /**
     * soap-envelope
     */
    SOAP2("soap2", "http://www.w3.org/2003/05/soap-envelope"),

    /**
     * addressing
     */
    WSA("wsa", "http://schemas.xmlsoap.org/ws/2004/08/addressing"),

    /**
     * discovery
     */
    WSD("wsd", "http://schemas.xmlsoap.org/ws/2005/04/discovery"),

    /**
     * devprof
     */
    WSDP("wsdp", "http://schemas.xmlsoap.org/ws/2006/02/devprof"),

    /**
     * transfer
     */
    WXF("wxf", "http://schemas.xmlsoap.org/ws/2004/09/transfer"),

    /**
     * print
     */
    WPRT("wprt", "http://schemas.microsoft.com/windows/2006/08/wdp/print"),

    /**
     * scan
     */
    SCA("sca", "http://schemas.microsoft.com/windows/2006/08/wdp/scan"),;

    /**
     * Each prefix must be unique, because it becomes the xmlns attribute name on the Envelope.
     */
    private final String mPrefix;
    private final String mUrl;

    /**
     * Create instance.
     * @param prefix namespace prefix
     * @param url URL of namespace
     */
    CWSDMessage$ENamespace(String prefix, String url) {
        mPrefix = prefix;
        mUrl = url;
    }

    /**
     * Return namespace prefix.
     * @return namespace prefix
     */
    String prefix() {
        return mPrefix;
    }

    /**
     * Return URL of namespace.
     * @return URL of namespace
     */
    String url() {
        return mUrl;
    }

}
