/*
 * Timeout handler for printer discovery: message code 0 makes the owning discovery update from its
 * SNMP source, and other codes are ignored.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.Message;

/**
 * 検索タイムアウト用イベントハンドラ
 */
class PrinterDiscoveryHandler extends Handler {
    final PrinterDiscovery owner;

    PrinterDiscoveryHandler(PrinterDiscovery owner) { this.owner = owner; }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 0: {
                PrinterDiscovery.updateFromSource(owner, DiscoveryProtocol.SNMP);
                break;
            }
            default:
                break;
        }
    }
}
