/*
 * Relays JmDNS events to the BonjourServiceHelper after logging each one. An addition with info
 * goes to onServiceAdded. A removal goes to onServiceRemoved and, with info, to removePrinter. A
 * resolution goes to onServiceRemoved and, with info, to updatePrinter.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

class ServiceDiscoveryListener implements ServiceListener {
    final BonjourServiceHelper discoverer;

    ServiceDiscoveryListener(BonjourServiceHelper discoverer) {
        this.discoverer = discoverer;
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        Log.v("ServiceDiscoverer", "Service added     : " + event.getName());
        // An addition without ServiceInfo is only logged.
        if (event.getInfo() == null) return;
        discoverer.onServiceAdded(event);
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        Log.v("ServiceDiscoverer", "Service removed   : " + event.getName());
        discoverer.onServiceRemoved(event);
        if (event.getInfo() != null) {
            discoverer.removePrinter(event.getInfo());
        }
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        Log.v("ServiceDiscoverer", "Service resolved  : " + event.getName());
        discoverer.onServiceRemoved(event);
        if (event.getInfo() != null)
            discoverer.updatePrinter(event.getInfo());
    }
}
