/*
 * A thread that creates a JmDNS instance, bound to the given address or to the default when that
 * is null. It stores the instance in the discoverer's jmDns field and registers the discoverer's
 * listener for "_printer._tcp.local." services.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import javax.jmdns.JmDNS;

import java.net.InetAddress;

class JmDnsCreator extends Thread {
    final BonjourServiceHelper discoverer;
    final InetAddress address;

    JmDnsCreator(BonjourServiceHelper discoverer, InetAddress address) {
        this.discoverer = discoverer;
        this.address = address;
    }

    @Override
    public void run() {
        try {
            if (address != null) {
                discoverer.jmDns = JmDNS.create(address);
            } else {
                discoverer.jmDns = JmDNS.create();
            }
            if (discoverer.jmDns != null) {
                // started stops the listener from being added a second time if creation runs again
                // on the same discoverer.
                if (!discoverer.started) {
                    /* JmDNSにServiceListenerを登録 */
                    discoverer.jmDns.addServiceListener(
                            "_printer._tcp.local.",
                            discoverer.listener);
                    discoverer.started = true;
                }
            }

        } catch (Throwable e) {
            // Any Throwable is only logged; jmDns then keeps whatever value it had before.
            Log.v("ServiceDiscoverer", "JmDNS.create() failed. " + e);
            e.printStackTrace();
        }
    }
}
