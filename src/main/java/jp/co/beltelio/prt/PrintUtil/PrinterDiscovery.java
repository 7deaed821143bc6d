/*
 * Runs two printer searches, Bonjour through the application's BonjourServiceHelper and SNMP
 * through a PrinterSearcher, and merges their results into one list of string maps, one per
 * printer address. Merges run per source through updateFromSource, and each ends by sending
 * message 0 to the handler set with setHandler, so the UI can reread getDiscovered. startDiscovery
 * must run before refresh or an SNMP merge, since it creates the SNMP searcher. A Wi-Fi network
 * state receiver is registered when discovery starts and removed by stopDiscovery.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import javax.jmdns.ServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrinterDiscovery {
    private PrinterSearcher snmpScanner = null;
    /**
     * One HashMap per printer with keys Service, Address, Port, Model, FQDN and DiscoveredBy;
     * Address is the merge key.
     */
    private ArrayList discoveredPrinters = new ArrayList();
    private Context context = null;
    private Handler handler = null;
    private WifiStateReceiver wifiReceiver = null;
    private WifiManager wifiManager = null;
    /**
     * BSSID of the Wi-Fi network read when monitoring started.
     */
    String bssid = null;

    public PrinterDiscovery(Context context) {
        this.context = context;
    }

    /**
     * Linear search by Address; entries without an address never match, and -1 means not found.
     */
    private int indexOfAddress(String address) {
        for (int i = 0; i < this.discoveredPrinters.size(); i++) {
            String str = (String) ((HashMap) this.discoveredPrinters.get(i)).get("Address");
            if (str != null && str.equals(address)) {
                return i;
            }
        }
        return -1;
    }

    private HashMap createEntry(String name, String address, String port, String model, String fqdn, String discoveredBy) {
        HashMap map = new HashMap();
        map.put("Service", name);
        map.put("Address", address);
        map.put("Port", port);
        map.put("Model", model);
        map.put("FQDN", fqdn);
        map.put("DiscoveredBy", discoveredBy.toString());
        return map;
    }

    // Lets the discovery handlers merge their new results.
    static void updateFromSource(PrinterDiscovery discovery, DiscoveryProtocol discoveryProtocol) {
        discovery.updateFromSource(discoveryProtocol);
    }

    /**
     * Merges the latest full list of one source; an address not yet listed is always added. SNMP
     * never overrides an existing entry. Example: SNMP lists address A first and Bonjour later
     * reports A, so the entry is replaced with Bonjour's port and FQDN; in the reverse order
     * SNMP's A is skipped.
     */
    private void updateFromSource(DiscoveryProtocol discoveryProtocol) {
        int i = 0;
        switch (discoveryProtocol) {
            case BONJOUR: {
                List services = getDiscoveryManager().getPrinters();
                while (i < services.size()) {
                    ServiceInfo service = (ServiceInfo) services.get(i);
                    String address = BonjourServiceHelper.getAddressString(service);
                    int index = indexOfAddress(address);
                    String name = service.getName();
                    String model = BonjourServiceHelper.getUsbModel(service);
                    String port = Integer.toString(BonjourServiceHelper.getPort(service));
                    String fqdn = service.getQualifiedName();
                    if (index == -1) {
                        this.discoveredPrinters.add(createEntry(name, address, port, model, fqdn, discoveryProtocol.toString()));
                    } else if (((String) ((HashMap) this.discoveredPrinters.get(index)).get("DiscoveredBy")).equalsIgnoreCase(DiscoveryProtocol.SNMP.toString())) {
                        // A Bonjour result replaces an entry that SNMP found before.
                        this.discoveredPrinters.set(index, createEntry(name, address, port, model, fqdn, discoveryProtocol.toString()));
                    }
                    i++;
                }
                break;
            }
            case SNMP: {
                List printers = this.snmpScanner.getPrinters();
                while (i < printers.size()) {
                    PrintItem printItem = (PrintItem) printers.get(i);
                    String address = printItem.title;
                    String name = printItem.path;
                    String model = printItem.description;
                    if (indexOfAddress(address) == -1) {
                        // SNMP supplies no port or FQDN, so those keys hold null.
                        this.discoveredPrinters.add(createEntry(name, address, null, model, null, discoveryProtocol.toString()));
                    }
                    i++;
                }
                break;
            }
            default:
                break;
        }
        // Sent even when nothing was added or replaced.
        notifyHandler();
    }

    /**
     * Empties every list and notifies at once so the view shows no printers, then restarts only
     * the SNMP search; Bonjour is not restarted here.
     */
    final void refresh() {
        this.snmpScanner.stop();
        clearAll();
        notifyHandler();
        this.snmpScanner.startSearch();
    }

    /**
     * Also stores the WifiManager as a side effect; returns an empty string when there is no
     * connection info.
     */
    final String getBssid() {
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            return connectionInfo.getBSSID();
        }
        return "";
    }

    private BonjourServiceHelper getDiscoveryManager() {
        return ((PrintUtilApp) this.context.getApplicationContext()).getBonjourServiceHelper();
    }

    private void notifyHandler() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(0);
        }
    }

    private void startWifiMonitor() {
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.bssid = getBssid();
        // The null check keeps the receiver from being registered twice; stopWifiMonitor resets it
        // so a later start registers again.
        if (this.wifiReceiver == null) {
            this.wifiReceiver = new WifiStateReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            this.context.registerReceiver(this.wifiReceiver, intentFilter);
        }
    }

    private void stopWifiMonitor() {
        if (this.wifiReceiver != null) {
            this.context.unregisterReceiver(this.wifiReceiver);
            this.wifiReceiver = null;
        }
    }

    public void clearAll() {
        // The Bonjour list is read from the application object rather than held here.
        getDiscoveryManager().getPrinters().clear();
        if (this.snmpScanner != null) {
            this.snmpScanner.getPrinters().clear();
        }
        if (this.discoveredPrinters != null) {
            this.discoveredPrinters.clear();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Clears the handlers of both searches after stopping them; the merged list is kept, so
     * getDiscovered still returns the last results.
     */
    public void stopDiscovery() {
        getDiscoveryManager().stop();
        getDiscoveryManager().setChangeHandler((Handler) null);
        if (this.snmpScanner != null) {
            this.snmpScanner.stop();
            this.snmpScanner.setHandler(null);
        }
        stopWifiMonitor();
    }

    /**
     * Returns the live list, not a copy; it changes on each merge.
     */
    public ArrayList getDiscovered() {
        return this.discoveredPrinters;
    }

    /**
     * Creates a new SNMP searcher on every call; Wi-Fi monitoring starts last.
     */
    public void startDiscovery() {
        getDiscoveryManager().setChangeHandler(new BonjourHandler(this));
        getDiscoveryManager().start3();
        this.snmpScanner = new PrinterSearcher();
        this.snmpScanner.setHandler(new PrinterDiscoveryHandler(this));
        this.snmpScanner.startSearch();
        startWifiMonitor();
    }
}
