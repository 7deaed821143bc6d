package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import d.a.b_2;

import java.net.InetAddress;

/**
 * Creates the mDNS instance on its own thread and registers the printer-service listener once.
 */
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
                // A given address binds discovery to that interface; otherwise the default
                // creation is used.
                discoverer.jmDns = b_2.a(address);
            } else {
                discoverer.jmDns = b_2.k();
            }
            if (discoverer.jmDns != null) {
                // The registered flag stops a second listener registration if this runs again.
                if (!discoverer.registered) {
                    /* JmDNSにServiceListenerを登録 */
                    discoverer.jmDns.b(
                            "_printer._tcp.local.",
                            discoverer.serviceListener);
                    discoverer.registered = true;
                }
            }

        } catch (Throwable e) {
            Log.v("ServiceDiscoverer", "JmDNS.create() failed. " + e);
            e.printStackTrace();
        }
    }
}
