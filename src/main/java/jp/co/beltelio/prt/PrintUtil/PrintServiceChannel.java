package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

/**
 * Passes found devices on to the owner after the base class has handled them.
 */
class PrintServiceChannel extends DiscoveryController {
    final PrinterOwner owner;

    PrintServiceChannel(PrinterOwner owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onDeviceFound(String ipv4Address, String ipv6Address, String serialNumber) {
        super.onDeviceFound(ipv4Address, ipv6Address, serialNumber);
        owner.onDeviceFound(ipv4Address, ipv6Address, serialNumber);
    }

    @Override
    public void onChannelDisconnected() {
        super.onChannelDisconnected();
        // プリンタ情報を空で情報更新
        onDeviceFound(null, null, null);
    }
}
