/*
 * Immutable SNMP integer; AbstractCommunication narrows long values to int when it builds one.
 */
package com.obvovan.mfc.brprint.finddevice;

/**
 * SNMP integer value.
 */
public class AsnInteger extends AsnObject {
    private final int value;

    public AsnInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
