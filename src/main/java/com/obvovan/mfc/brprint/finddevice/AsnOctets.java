package com.obvovan.mfc.brprint.finddevice;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * SNMP octet string value. An address is kept as its dotted text, the form DevSet.getIp() returns.
 */
public class AsnOctets extends AsnObject {
    private final byte[] value;

    public AsnOctets(byte[] value) {
        // Kept by reference; later changes to the array show through getBytes.
        this.value = value;
    }

    public AsnOctets(String value) {
        this(value.getBytes(StandardCharsets.UTF_8));
    }

    public AsnOctets(InetAddress address) {
        this(address.getHostAddress());
    }

    public byte[] getBytes() {
        return value;
    }

    public String getValue() {
        // Bytes that are not valid UTF-8, such as raw MAC octets, become replacement characters
        // here; getBytes keeps them.
        return new String(value, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return getValue();
    }
}
