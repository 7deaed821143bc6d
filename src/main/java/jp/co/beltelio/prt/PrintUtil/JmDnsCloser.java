/*
 * A thread that closes the given JmDNS instance through PrintingHelper.closeQuietly and logs when
 * done, keeping the close off the caller's thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import javax.jmdns.JmDNS;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class JmDnsCloser extends Thread {
    final BonjourServiceHelper discoverer;
    final JmDNS jmdns;

    JmDnsCloser(BonjourServiceHelper discoverer, JmDNS jmdns) {
        this.discoverer = discoverer;
        this.jmdns = jmdns;
    }

    @Override
    public void run() {
        PrintingHelper.closeQuietly(jmdns);
        Log.i("ServiceDiscoverer", "jmdns closed.");
    }
}
