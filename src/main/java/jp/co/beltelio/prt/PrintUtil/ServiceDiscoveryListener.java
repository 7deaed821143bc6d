package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import d.a.k;
import d.a.n;

class ServiceDiscoveryListener implements n {
    final BonjourServiceHelper discoverer;

    ServiceDiscoveryListener(BonjourServiceHelper discoverer) {
        this.discoverer = discoverer;
    }

    @Override
    public void serviceAdded(k event) {
        Log.v("ServiceDiscoverer", "Service added     : " + event.c());
        if (event.b() == null) return;
        BonjourServiceHelper.access$2900(discoverer, event);
    }

    @Override
    public void serviceRemoved(k event) {
        Log.v("ServiceDiscoverer", "Service removed   : " + event.c());
        // The helper is notified before removal, even when b() is null.
        BonjourServiceHelper.access$3300(discoverer, event);
        if (event.b() != null) {
            discoverer.removeService(event.b());
        }
    }

    @Override
    public void serviceResolved(k event) {
        Log.v("ServiceDiscoverer", "Service resolved  : " + event.c());
        BonjourServiceHelper.access$3300(discoverer, event);
        if (event.b() != null)
            discoverer.addService(event.b());
    }
}
