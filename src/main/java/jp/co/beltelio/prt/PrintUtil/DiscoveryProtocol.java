/*
 * Lists the two discovery protocol choices, BONJOUR and SNMP.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum DiscoveryProtocol {
    BONJOUR, SNMP
}
