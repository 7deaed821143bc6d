/*
 * Listens for Wi-Fi Direct broadcasts and registers the printer they report. init must run before
 * start, since start builds the receiver from the manager and channel that init obtains. start and
 * stop register and unregister that receiver on the context. The receiver reports a device through
 * setWifiDirectDevice, which only stores it, and selectWifiDirectDevice later hands the stored
 * values to setDevice.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.Printing.WifiP2pBroadcastReciever;

public class WifiP2pBased implements WifiP2pBroadcastReciever.WifiP2pListener{

	private static String TAG = "WifiP2pBased";
	
	private Context context;
	
	private final IntentFilter intentFilter = new IntentFilter();
	private WifiP2pManager.Channel channel;
	private WifiP2pManager manager;
	private BroadcastReceiver receiver = null;
	
	/**
	 * Last device reported by the receiver; all three stay null until the first report, and
	 * selectWifiDirectDevice passes them on as they are.
	 */
	protected String directDevName = null;
	protected String directIPAddress = null;
	protected String directSysDescr = null;
	
	public WifiP2pBased(Context _context){
		context = _context;
		
	}
	public void init(){
		// set intent filter
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		// get WifiP2pManager
		manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
	    channel = manager.initialize(context, context.getMainLooper(), null);
	    
	}

	public void start(){	
		receiver = (BroadcastReceiver)new WifiP2pBroadcastReciever(manager, channel, this);
        context.registerReceiver(receiver, intentFilter);
	}
	
	public void stop(){
		// The null check and reset let stop be called twice, or before start, without
		// unregisterReceiver failing on a receiver that is not registered.
		if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
	}
	
	public void selectWifiDirectDevice(){
		this.setDevice(directDevName,directIPAddress,directSysDescr);
	}
	
	@Override
	public void onChannelDisconnected() {
	}

	@Override
	public void setWifiDirectDevice(String devName, String ipAddress, String sysDescr) {
		Log.d(TAG, "setWifiDirectDevice:" + devName);
		directDevName = devName;
		directIPAddress = ipAddress;
		directSysDescr = sysDescr;
	}
	
	public void setDevice(String devName, String ipAddress, String sysDescr){

		// Starts an SNMP query on the given address, with port 515 passed as text and the model
		// name derived from sysDescr, then saves devName through SelectPrinterInfo.
		PrinterRegister printerRegister = new PrinterRegister(context);
		printerRegister.startSnmp(SelectPrinterInfo.Printer_SelectBy.By_Bonjour,
				ipAddress, 
				Integer.toString(515),
				"",
				1,
				DeviceManager.getModelName(sysDescr));
		
		SelectPrinterInfo.savePrinterBonjour(devName, context);
		
	}
	
}
