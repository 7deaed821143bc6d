package com.obvovan.mfc.brprint.finddevice;

/**
 * SNMP null value: the value of a requested varbind, and of a reply entry the device does not have.
 */
public class AsnNull extends AsnObject {

    @Override
    public String toString() {
        // DevSet.getMacString lower-cases this to "asnnull".
        return "AsnNull";
    }
}
