package moral;

/**
 * Host Type.
 */
enum CWSDHost$EType {

    /**
     * IPv4 address.
     */
    IPV4ADDRESS,
    /**
     * IPv6 address.
     */
    IPV6ADDRESS,
    /**
     * Host name.
     */
    DOMAIN_NAME,
    /**
     * Unknown.
     */
    UNKNOWN,

}
