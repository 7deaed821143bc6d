/*
 * Listens for Wi-Fi Direct broadcasts and registers a printer found that way. initialize adds the
 * four Wi-Fi P2P actions to the filter and gets the WifiP2pManager and a channel on the main
 * looper. It has to run before registerReceiver, which builds a WifiP2pBroadcastReciever from that
 * manager and channel and gives it this object as its listener. setWifiDirectDevice stores the
 * reported device in the protected fields, and registerPrinter starts an SNMP lookup for a device
 * and saves its name as the Bonjour label.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.Printing.WifiP2pBroadcastReciever;

public class DiscoveryController implements WifiP2pBroadcastReciever.WifiP2pListener {
   private static String logTag = "WifiP2pBased";
   private Context context;
   private final IntentFilter intentFilter = new IntentFilter();
   private BroadcastReceiver receiver = null;
   private WifiP2pManager manager;
   private WifiP2pManager.Channel channel;
   protected String deviceName = null;
   protected String deviceAddress = null;
   protected String deviceType = null;

   public DiscoveryController(Context context) {
      this.context = context;
   }

   public void initialize() {
      this.intentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
      this.intentFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
      this.intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
      this.intentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
      this.manager = (WifiP2pManager)this.context.getSystemService("wifip2p");
      // No channel listener is passed, so the channel is set up without one.
      this.channel = this.manager.initialize(this.context, this.context.getMainLooper(), null);
   }

   @Override
   public void setWifiDirectDevice(String deviceName, String mac, String ip) {
      Log.d(logTag, "setWifiDirectDevice:" + deviceName);
      this.deviceName = deviceName;
      this.deviceAddress = mac;
      // The ip argument is kept in deviceType.
      this.deviceType = ip;
   }

   @Override
   public void onChannelDisconnected() {

   }

   public void release() {

   }

   // Looks up and registers the printer found over Wi-Fi Direct
   public void registerPrinter(String deviceName, String address, String host) {

      PrinterRegisterHelper helper = new DiscoveryResultHandler(this, context);
      // The device name is used as the login name, with an empty password.
      helper.setLoginCredentials(deviceName, "");
      helper.showProgress();
      // Uses port 515 as a string and only the host part that DeviceManager.extractHost takes from
      // host.
      helper.startSnmpLookup(PrinterSelectMode.By_BonjourP2p, address,
              Integer.toString(515),
              "",
              1,
              DeviceManager.extractHost(host),
              deviceName);

      PrinterPreferences.saveBonjourLabel(deviceName, context);
   }

   public void registerReceiver() {
      this.receiver = new WifiP2pBroadcastReciever(this.manager, this.channel, this);
      this.context.registerReceiver(this.receiver, this.intentFilter);
   }

   public void unregisterReceiver() {
      // Calling this again, or before registerReceiver, does nothing because the field is null.
      if(this.receiver != null) {
         this.context.unregisterReceiver(this.receiver);
         this.receiver = null;
      }

   }
}
