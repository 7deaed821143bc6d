/*
 * Holds the state of a printer search: the list of printers found, the running search task, the
 * address to query and the SNMP sysDescr OID. startSearch hands this object to a new
 * SnmpPrinterSearchThread. sendUpdate posts an empty message 0 to the registered Handler so the UI
 * can reread the shared list from getPrinters. setHandler sends an update at once, and stop ends
 * and forgets the current task.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.snmp4j.smi.OID;

public class PrinterSearcher {
    InetAddress address = null;
    private Handler handler = null;
    ArrayList printers = null;
    SearchTask searchTask = null;
    OID sysDescrOid = new OID("1.3.6.1.2.1.1.1");

    public PrinterSearcher() {
        this.printers = new ArrayList<>();
    }

    /**
     * Returns the IPv4 broadcast address of the interface named wlan0, the last one listed if it
     * has several, or null when there is none or the lookup fails.
     */
    final InetAddress findWlanBroadcastAddress() {
        InetAddress retAddress = null;
        try {
            // Runs and tests send the search to this machine instead of the network's broadcast.
            String discoveryAddress = System.getProperty("printutil.discovery.address");
            if (discoveryAddress != null) {
                return InetAddress.getByName(discoveryAddress);
            }
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface inet = interfaces.nextElement();
                if (inet.getName().equalsIgnoreCase("wlan0")) {
                    for (InterfaceAddress interfaceAddress : inet.getInterfaceAddresses()) {
                        InetAddress addr = interfaceAddress.getBroadcast();
                        if (addr != null && (addr instanceof Inet4Address)) {
                            retAddress = addr;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return retAddress;
    }

    public void stop() {
        if (this.searchTask != null) {
            this.searchTask.stop();
            this.searchTask = null;
        }
    }

    public void setHandler(Handler _handler) {
        this.handler = _handler;
        sendUpdate();
    }

    /**
     * Returns the live list, not a copy, so callers see entries added after the call.
     */
    public ArrayList getPrinters() {
        return this.printers;
    }

    public void startSearch() {
        Thread searchThread = new SnmpPrinterSearchThread(this);
        searchThread.start();
    }

    public void sendUpdate() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(0);
        }
    }
}
