package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import d.a.b_2;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/**
 * Closes mDNS off the UI thread, since closing may block.
 */
class JmDnsCloser extends Thread {
    final BonjourServiceHelper discoverer;
    final b_2 jmdns;

    JmDnsCloser(BonjourServiceHelper discoverer, b_2 jmdns) {
        this.discoverer = discoverer;
        this.jmdns = jmdns;
    }

    @Override
    public void run() {
        PrintingHelper.closeQuietly(jmdns);
        Log.i("ServiceDiscoverer", "jmdns closed.");
    }
}
