/*
 * Value object that pairs a responder's address string with its matched SNMP bindings and the
 * search that produced them.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.util.ArrayList;

public class SnmpDiscoveryResult {

    final SearchTask discoverer;

    public String address;
    public ArrayList bindings;

    public SnmpDiscoveryResult(SearchTask discoverer, String address, ArrayList bindings) {
        this.discoverer = discoverer;
        this.address = address;
        this.bindings = bindings;
    }
}
