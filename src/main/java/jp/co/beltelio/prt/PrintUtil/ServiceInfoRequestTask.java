/*
 * Timer task that, each time it runs, asks the BonjourServiceHelper to request service info again
 * for every service it has listed, using the service's type and name.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import javax.jmdns.ServiceInfo;

import java.util.ArrayList;
import java.util.TimerTask;

class ServiceInfoRequestTask extends TimerTask
{
    final BonjourServiceHelper discoverer;

    ServiceInfoRequestTask(BonjourServiceHelper discoverer)
    {
        this.discoverer = discoverer;
    }

    @Override
    public void run()
    {
        // Holding the list's lock stops it from changing during iteration, but only if every
        // writer also synchronizes on this same list.
        synchronized (this.discoverer.serviceNames)
        {
            for (ServiceInfo service : (ArrayList<ServiceInfo>) this.discoverer.serviceNames)
            {
                Log.i("ServiceDiscoverer", "requestServiceInfo: " + service.getName());
                this.discoverer.requestServiceInfo2(service.getType(), service.getName());
            }
        }
    }
}
