/*
 * Tracks printers that advertise themselves over multicast DNS on the local network and tells
 * listeners when that set changes. start3 takes the Wi-Fi multicast lock and starts a JmDnsCreator
 * for a chosen local address. onServiceAdded queues found services in serviceNames and starts a
 * repeating ServiceInfoRequestTask, while updatePrinter and removePrinter keep the printers list,
 * filtered by isPrinterSupported, and call notifyChanged after each change. notifyChanged posts
 * message 0 to the change handler and calls onComplete on the current filter under the class-wide
 * LOCK. stop reverses start3: it resets the filter, cancels the task, hands JmDNS to a JmDnsCloser
 * and releases the lock.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class BonjourServiceHelper {
   private Handler changeHandler;
   /**
    * Built with this helper, and this same instance is the one stop removes from the
    * _printer._tcp.local. type.
    */
   ServiceListener listener = new ServiceDiscoveryListener(this);
   JmDNS jmDns;
   /**
    * stop removes the listener only while this is true, then clears it.
    */
   boolean started;
   /**
    * Created by the first onServiceAdded and nulled by stop, so a fresh task is made after each
    * stop; a cancelled TimerTask cannot be scheduled again.
    */
   private TimerTask refreshTask;
   private Timer timer = new Timer();
   /**
    * Holds ServiceInfo entries from onServiceAdded; every access in this class synchronizes on the
    * list itself.
    */
   ArrayList serviceNames = new ArrayList();
   /**
    * Static, so one lock orders filter swaps and onComplete calls across every instance of the
    * helper.
    */
   private static final Object LOCK = new Object();
   /**
    * Entries are matched by service name; updatePrinter and removePrinter change it without a
    * lock, and getPrinters hands out this same list.
    */
   private ArrayList printers = new ArrayList();
   PrinterLookupCallback serviceFilter;

   /**
    * Stays null when no WifiManager is returned; start3 and stop both check for that.
    */
   private WifiManager.MulticastLock itLock;

   public BonjourServiceHelper(Context context) {
      // Starting with the no-op callback lets notifyChanged call onComplete before any caller has
      // set a filter.
      this.serviceFilter = NoOpCallback.getInstance();

      WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService("wifi");
      if(wm != null) {
         this.itLock = wm.createMulticastLock("ServiceDiscoverer_MulticastLock");
      }

   }

   void onServiceAdded(ServiceEvent e) {
      synchronized(this.serviceNames) {
         this.serviceNames.add(e.getInfo());
      }

      if(this.refreshTask == null) {
         this.refreshTask = new ServiceInfoRequestTask(this);

         try {
            // The first run is after 500 ms, then every 5000 ms until stop cancels it; an
            // IllegalStateException from the timer is only printed.
            this.timer.schedule(this.refreshTask, 500L, 5000L);
         } catch (IllegalStateException e1) {
            e1.printStackTrace();
         }

      }
   }

   void onServiceRemoved(ServiceEvent e) {
      synchronized(this.serviceNames) {
         Iterator iterator = this.serviceNames.iterator();

         while(iterator.hasNext()) {
            ServiceInfo info = (ServiceInfo)iterator.next();
            if(info.getName().equals(e.getName())) {
               this.serviceNames.remove(info);
               // Stopping right after a direct list removal matters, because advancing the
               // iterator afterwards would throw ConcurrentModificationException.
               break;
            }
         }

      }
   }

   public static InetAddress getFirstAddress(ServiceInfo info) {
      if(info == null) {
         return null;
      } else {
         Inet4Address[] addresslist = info.getInet4Addresses();
         // Only IPv4 addresses are considered; a service with just IPv6 addresses yields null.
         return addresslist != null && addresslist.length != 0?addresslist[0]:null;
      }
   }

   public static Map getTxtRecord(ServiceInfo info) {
      return info == null?null:parseTxtRecord(info.getTextBytes());
   }

   /**
    * Walks DNS-SD TXT data: one length byte, then that many bytes of "key=value". Entries without
    * '=' are skipped. For example, bytes {5,'p','=','a','b','c'} give len 5, '=' at offset 1, name
    * "p" and value "abc".
    */
   private static Map parseTxtRecord(byte[] txt) {
      Map map = new HashMap();

      for(int idx = 0; idx < txt.length; ++idx) {
         int len = txt[idx++] & 255;
         // A length byte that points past the end makes the whole record invalid, so null is
         // returned even if earlier entries parsed.
         if(idx + len > txt.length) {
            Log.e("ServiceDiscoverer", "\"" + new String(txt, idx, txt.length - idx) + "\" (illegal length)");
            return null;
         }

         for(int key = 0; key < len; ++key) {
            if(txt[idx + key] == 61) {
               String name = new String(txt, idx, key);
               ++key;
               String val = new String(txt, idx + key, len - key);
               map.put(name, val);
               break;
            }
         }

         // Moves idx to the last byte of this entry so the loop's ++idx lands on the next length
         // byte. In the example above, idx goes 1 → 5 → 6 and the loop ends.
         idx += len - 1;
      }

      // An empty array or a record with no key=value pair gives null, not an empty map.
      return map.size() <= 0?null:map;
   }

   public static int getPort(ServiceInfo info) {
      // Only the "_printer._tcp.local." type reports its own port; every other type gets 515, the
      // LPD port.
      return info.getType().equals("_printer._tcp.local.")?info.getPort():515;
   }

   public static String getUsbModel(ServiceInfo info) {
      // Makes three tries 100 ms apart, since the TXT record may not have arrived yet. It returns
      // null after the third miss, and also when the record lacks usb_MDL.
      for(int i = 0; i < 3; ++i) {
         Map txt = getTxtRecord(info);
         if(txt != null) {
            return (String)txt.get("usb_MDL");
         }

         Log.i("ServiceDiscoverer", "txt==null, retry.");
         PrintingHelper.sleepQuietly(100);
      }

      return null;
   }

   public static String getAddressString(ServiceInfo info) {
      for(int i = 0; i < 3; ++i) {
         InetAddress addr = getFirstAddress(info);
         if(addr != null) {
            return addr.getHostAddress();
         }

         Log.e("ServiceDiscoverer", "serviceDiscoverer.getAddress() failed. retry.");
         PrintingHelper.sleepQuietly(100);
      }

      return null;
   }

   /**
    * Asks JmDNS persistently with a 5000 ms timeout. Any Throwable is only logged, and nothing is
    * done once stop has cleared jmDns.
    */
   final void requestServiceInfo2(String type, String name) {
      if (jmDns == null) {
         return;
      }

      try {
         jmDns.requestServiceInfo(type, name, true, 5000L);
      } catch (Throwable e) {
         Log.e("ServiceDiscoverer", "requestServiceInfo(" + name + ") thrown. " + e);
      }
   }

   /**
    * Matches on name. A supported service replaces its old entry or is appended; an unsupported
    * one removes an existing entry. notifyChanged runs only when the list changed.
    */
   final void updatePrinter(ServiceInfo info) {
      boolean supported = this.isPrinterSupported(info);
      int j = 0;

      while(j < this.printers.size()) {
         ServiceInfo svc = (ServiceInfo)this.printers.get(j);
         if(svc.getName().equals(info.getName())) {
            if(supported) {
               this.printers.set(j, info);
            } else {
               this.printers.remove(svc);
            }

            this.notifyChanged();
            return;
         }

         ++j;
      }

      // A new service that is not supported is dropped silently, with no notification.
      if(supported) {
         this.printers.add(info);
         this.notifyChanged();
      }

   }

   // Accepts a service only if its TXT record names FUJI XEROX or NEC as maker
   // and its product matches none of DeviceManager.knownModelNames.
   private boolean isPrinterSupported(ServiceInfo info) {
      boolean mfg = false;
      boolean supported = true;
      byte[] txt = info.getTextBytes();
      int idx = 0;

      while(true) {
         if(idx < txt.length) {
            int len = txt[idx++] & 255;
            if(idx + len <= txt.length) {
               String key = null;
               String val = null;

               int i;
               for(i = 0; i < len; ++i) {
                  if(txt[idx + i] == 61) {
                     key = new String(txt, idx, i);
                     ++i;
                     val = new String(txt, idx + i, len - i);
                     break;
                  }
               }

               if("usb_MFG".equals(key)) {
                  // Any other maker ends the scan at once with false.
                  if(!val.equalsIgnoreCase("FUJI XEROX") && !val.equalsIgnoreCase("NEC")) {
                     supported = false;
                     break;
                  }

                  mfg = true;
               } else if("product".equals(key)) {
                  // The match is a case-sensitive substring test. The inner break only leaves this
                  // loop, so scanning goes on, but a later maker entry cannot set supported back
                  // to true.
                  for(i = 0; i < DeviceManager.knownModelNames.length; ++i) {
                     if(val.indexOf(DeviceManager.knownModelNames[i]) != -1) {
                        supported = false;
                        break;
                     }
                  }
               }

               idx += len;
               continue;
            }

            // A bad length byte ends the scan. The result then depends on what was read before it,
            // and it is still false unless a maker entry was accepted.
            Log.e("ServiceDiscoverer", "\"" + new String(txt, idx, txt.length - idx) + "\" (illegal length)");
         }

         if(!mfg) {
            supported = false;
         }
         break;
      }

      return supported;
   }

   final void removePrinter(ServiceInfo rmServiceInfo) {
      int i = 0;

      // Only the first entry with the same name is removed; nothing is notified when none matches.
      while(i < this.printers.size()) {
         ServiceInfo svc = (ServiceInfo)this.printers.get(i);
         if(svc.getName().equals(rmServiceInfo.getName())) {
            this.printers.remove(svc);
            this.notifyChanged();
            break;
         }

         ++i;
      }

   }

   private void notifyChanged() {
      if(this.changeHandler != null) {
         this.changeHandler.sendEmptyMessage(0);
      }

      synchronized(LOCK) {
         this.serviceFilter.onComplete();
      }
   }

   public void stop() {
      // Resetting the filter first also sends one last notification through notifyChanged, to the
      // handler and the no-op callback.
      this.setServiceFilter((PrinterLookupCallback)null);
      if(this.refreshTask != null) {
         this.refreshTask.cancel();
         this.refreshTask = null;
         synchronized(this.serviceNames) {
            this.serviceNames.clear();
         }
      }

      try {
         if(this.jmDns != null && this.started) {
            this.jmDns.removeServiceListener("_printer._tcp.local.", this.listener);
            this.started = false;
         }

         if(this.jmDns != null) {
            JmDNS jmdns = this.jmDns;
            // jmDns is cleared before the JmDnsCloser starts, so requestServiceInfo2 and start3 no
            // longer see the instance being closed.
            this.jmDns = null;
            (new JmDnsCloser(this, jmdns)).start();
         }
      } catch (IllegalStateException e) {
         e.printStackTrace();
      }

      // Checking isHeld keeps a second stop, or one without start3, from releasing a lock that is
      // not held.
      if(this.itLock != null && this.itLock.isHeld()) {
         this.itLock.release();
      }

   }

   public void setChangeHandler(Handler h) {
      this.changeHandler = h;
      // Notifying at once gives the new handler a message for the current list without waiting for
      // the next change.
      this.notifyChanged();
   }

   public void setServiceFilter(PrinterLookupCallback serviceFilter) {
      synchronized(LOCK) {
         this.serviceFilter = serviceFilter != null?serviceFilter:NoOpCallback.getInstance();
      }

      this.notifyChanged();
   }

   public List getPrinters() {
      // Returns the internal list itself, so callers see later changes made by the discovery
      // callbacks.
      return this.printers;
   }

   public boolean start3() {
      // The multicast lock is taken on every call, even when JmDNS already exists.
      if(this.itLock != null && !this.itLock.isHeld()) {
         this.itLock.acquire();
      }

      // Once a JmDNS instance exists, this returns true without starting another creator.
      if(this.jmDns != null) {
         return true;
      } else {
         try {
            // Runs and tests bind discovery to this machine instead of the Wi-Fi interface.
            String discoveryAddress = System.getProperty("printutil.discovery.address");
            if(discoveryAddress != null) {
               (new JmDnsCreator(this, InetAddress.getByName(discoveryAddress))).start();
               return true;
            }

            // When no interface is named wlan0, or wlan0 has neither address family, the search
            // ends and a JmDnsCreator with a null address is started.
            Enumeration ifaces = NetworkInterface.getNetworkInterfaces();

            // Only the first wlan0 interface is used; IPv4 is preferred over IPv6.
            while(ifaces.hasMoreElements()) {
               NetworkInterface iface = (NetworkInterface)ifaces.nextElement();
               if(iface.getName().equalsIgnoreCase("wlan0")) {
                  InetAddress ipv4 = null;
                  InetAddress ipv6 = null;
                  Enumeration addrs = iface.getInetAddresses();

                  // Each address overwrites the previous one of its family, so the last IPv4 and
                  // the last IPv6 address listed are the ones kept.
                  while(addrs.hasMoreElements()) {
                     InetAddress addr = (InetAddress)addrs.nextElement();
                     if(addr instanceof Inet4Address) {
                        ipv4 = addr;
                     } else if(addr instanceof Inet6Address) {
                        ipv6 = addr;
                     }
                  }

                  if(ipv4 != null) {
                     (new JmDnsCreator(this, ipv4)).start();
                     return true;
                  }

                  if(ipv6 != null) {
                     (new JmDnsCreator(this, ipv6)).start();
                     return true;
                  }

                  break;
               }
            }

            (new JmDnsCreator(this, (InetAddress)null)).start();
            return true;
         } catch (Throwable e) {
            Log.v("ServiceDiscoverer", "JmDNS.create() failed. " + e);
            e.printStackTrace();
            // false is returned only when something here throws, such as an unresolvable discovery
            // address or a failure while listing interfaces.
            return false;
         }
      }
   }

   @Override
   protected void finalize() throws Throwable {
      // Runs stop during garbage collection, so a helper dropped without stop still releases the
      // multicast lock and listener.
      this.stop();
      super.finalize();
   }
}
