package moral;

/**
 * Discovery Type.
 */
enum CWSDMessage$EDiscoveryType {

    /**
     * For WS-Discoverable Device.
     */
    DEVICE(CWSDMessage$ENamespace.WSDP, "Device"),

    /**
     * For basic Scan service.
     */
    SCAN(CWSDMessage$ENamespace.SCA, "ScanDeviceType"),

    /**
     * For Print service.
     */
    PRINT(CWSDMessage$ENamespace.WPRT, "PrintDeviceType"),;

    private final CWSDMessage$ENamespace mNamespace;
    private final String mTypeName;

    /**
     * Create instance.
     * @param namespace namespace type
     * @param typeName type name
     */
    CWSDMessage$EDiscoveryType(CWSDMessage$ENamespace namespace, String typeName) {
        mNamespace = namespace;
        mTypeName = typeName;
    }

    /**
     * Return enum by namespace and type name.
     * @param namespace namespace
     * @param typeName type name
     * @return enum of discovery type
     */
    static CWSDMessage$EDiscoveryType toEnum(String namespace, String typeName) {
        // This is a linear search over a small set; it returns null when no pair of namespace URL
        // and type name matches.
        for (CWSDMessage$EDiscoveryType e : values()) {
            // Matching is on the namespace URL, not the prefix, because a remote document may bind
            // any prefix to that URL.
            if (e.mNamespace.url().equals(namespace) && e.mTypeName.equals(typeName)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Return namespace type.
     * @return namespace type
     */
    CWSDMessage$ENamespace namespace() {
        return mNamespace;
    }

    /**
     * Return type name.
     * @return type name
     */
    String typeName() {
        return mTypeName;
    }

}
