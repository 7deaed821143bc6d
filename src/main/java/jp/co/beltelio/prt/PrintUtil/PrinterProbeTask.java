/*
 * Probes, in order, the addresses stored in the pages of NfcPrinterConnector.nfcTagInfo for a
 * listener on port 515. It reports the outcome to the handler as one Message: arg1 holds a status
 * code and, on success, obj holds the address. It records the 1-based page of the first reachable
 * address in the connector's networkIndex. It reads the connector's cancelled flag after each
 * probe, so cancellation takes effect between probes.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PrinterProbeTask implements Runnable {
    final NfcPrinterConnector owner;
    final boolean useCredentials;
    final NfcMessageHandler handler;

    PrinterProbeTask(NfcPrinterConnector connector, boolean useCredentials, NfcMessageHandler handler) {
        this.owner = connector;
        this.useCredentials = useCredentials;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        boolean isFound = false;
        // Stays the result when no page is probed, e.g. when every address is empty or the job
        // name is empty.
        msg.arg1 = NfcPrinterConnector.ERROR_ADD_NETWORK;
        for(int i = 0; i < NfcPrinterConnector.nfcTagInfo.getPageCount(); i++ ) {
            String address = NfcPrinterConnector.nfcTagInfo.getPage(i);
            if( TextUtils.isEmpty(address) || TextUtils.isEmpty(NfcPrinterConnector.nfcTagInfo.getJobName()) )
                continue;
            try {
                isFound = PrintingHelper.isReachable(new InetSocketAddress(InetAddress.getByName(address), 515));
                if(owner.cancelled) break;
                if( isFound ) {
                    // Stored 1-based: a hit on page 0 sets networkIndex to 1.
                    owner.networkIndex = i + 1;
                    msg.arg1 = NfcPrinterConnector.MODE_NONE;
                    msg.obj = address;
                    break;
                }
                // Each failed probe or unresolved host sets this, so after the loop it reflects
                // the last page tried.
                msg.arg1 = NfcPrinterConnector.ERROR_FOURTH;
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                Log.d(owner.logTag, e1.getMessage());
                msg.arg1 = NfcPrinterConnector.ERROR_FOURTH;
            }
        }
        // Cancellation overrides even a found address, because the loop breaks on cancelled before
        // it checks isFound.
        if(owner.cancelled) {
            msg.arg1 = NfcPrinterConnector.STATE_UNKNOWN;
        } else if(!isFound) {
            // When nothing was found, the tag data picks a mode. File path plus password gives
            // MODE_INFRA. Failing that, output path, password and source name give MODE_DIRECT.
            // Otherwise the earlier error code stays.
            if(useCredentials) {
                if( !TextUtils.isEmpty(NfcPrinterConnector.nfcTagInfo.getFilePath()) && !TextUtils.isEmpty(NfcPrinterConnector.nfcTagInfo.getPassword()) ) {
                    msg.arg1 = NfcPrinterConnector.MODE_INFRA;
                } else if(!TextUtils.isEmpty(NfcPrinterConnector.nfcTagInfo.getOutputPath())
                        && !TextUtils.isEmpty(NfcPrinterConnector.nfcTagInfo.getPassword())
                        && !TextUtils.isEmpty(NfcPrinterConnector.nfcTagInfo.getSourceName())) {
                    msg.arg1 = NfcPrinterConnector.MODE_DIRECT;
                }
            } else if(NfcPrinterConnector.nfcTagInfo.getPassword() != null) {
                msg.arg1 = NfcPrinterConnector.ERROR_FIFTH;
            }
        }
        this.handler.sendMessage(msg);
    }
}
