/*
 * Callback that receives one SnmpDiscoveryResult through onResult.
 */
package jp.co.beltelio.prt.PrintUtil;

public interface ResultCallback4 {
    void onResult(SnmpDiscoveryResult snmpDiscoveryResult);
}
