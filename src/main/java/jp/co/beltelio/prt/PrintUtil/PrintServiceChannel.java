/*
 * A DiscoveryController that, after the base class records a Wi-Fi Direct device, also registers
 * that device with the owning PrinterDiscovery2.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

class PrintServiceChannel extends DiscoveryController {
    final PrinterDiscovery2 owner;

    PrintServiceChannel(PrinterDiscovery2 owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void setWifiDirectDevice(String ipv4Address, String ipv6Address, String serialNumber) {
        super.setWifiDirectDevice(ipv4Address, ipv6Address, serialNumber);
        owner.registerPrinter(ipv4Address, ipv6Address, serialNumber);
    }

    @Override
    public void onChannelDisconnected() {
        // After the base handling, the disconnect goes through setWifiDirectDevice with nulls, so
        // registerPrinter also receives nulls.
        super.onChannelDisconnected();
        // プリンタ情報を空で情報更新
        setWifiDirectDevice(null, null, null);
    }
}
