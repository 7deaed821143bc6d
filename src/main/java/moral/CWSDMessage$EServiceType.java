package moral;

/**
 * Service Type.
 */
enum CWSDMessage$EServiceType {

    /**
     * For basic Scan service.
     */
    SCAN(CWSDMessage$ENamespace.SCA, "ScannerServiceType"),;

    private final CWSDMessage$ENamespace mNamespace;
    private final String mTypeName;

    /**
     * Create instance.
     * @param namespace namespace type
     * @param typeName type name
     */
    CWSDMessage$EServiceType(CWSDMessage$ENamespace namespace, String typeName) {
        mNamespace = namespace;
        mTypeName = typeName;
    }

    /**
     * Return enum by namespace and type name.
     * @param namespace namespace
     * @param typeName type name
     * @return enum of service type
     */
    static CWSDMessage$EServiceType toEnum(String namespace, String typeName) {
        // This returns null for any type other than the scanner service, including one with a null
        // namespace.
        for (CWSDMessage$EServiceType e : values()) {
            if (e.mNamespace.url().equals(namespace) && e.mTypeName.equals(typeName)) {
                return e;
            }
        }
        return null;
    }

}
