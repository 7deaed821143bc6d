package com.obvovan.mfc.brprint.finddevice;

/**
 * Value of a varbind: an SNMP (ASN.1) integer, octet string or null.
 */
public abstract class AsnObject {
}
