/*
 * A HashMap of event parameters that starts with one entry mapping "Service" to the given service
 * string. It also keeps the fragment and service as fields.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.util.HashMap;

class ServiceExtras extends HashMap {
    final BonjourFragment fragment;
    final String service;

    ServiceExtras(BonjourFragment fragment, String service) {
        super();
        this.fragment = fragment;
        this.service = service;
        put("Service", service);
    }
}
