package com.obvovan.mfc.brprint.finddevice;

/**
 * One SNMP variable binding: an OID and its value (AsnNull in a request).
 */
public class varbind {
    private final String oid;
    private final AsnObject value;

    /**
     * For requests, where SNMP sends a NULL value with each OID it asks for.
     */
    public varbind(String oid) {
        this(oid, new AsnNull());
    }

    public varbind(String oid, AsnObject value) {
        this.oid = oid;
        this.value = value;
    }

    public String getOid() {
        return oid;
    }

    public AsnObject getValue() {
        return value;
    }
}
