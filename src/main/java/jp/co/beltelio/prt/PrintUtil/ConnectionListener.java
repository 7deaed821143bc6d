/*
 * Callbacks for a connection result (IPv4 and IPv6 addresses plus a preview flag), page changes,
 * status changes and dismissal.
 */
package jp.co.beltelio.prt.PrintUtil;

public interface ConnectionListener {
    void notifyResult(String ipv4Address, String ipv6Address, boolean preview);
    void onPageChanged(int page);
    void onStatusChanged(int status);
    void onDismissed();
}
