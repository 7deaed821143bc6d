/*
 * WifiManager-based connector, which the factory picks below API 29. connect runs connectInternal
 * on a new thread and posts the int result to the callback through a Handler bound to the thread
 * that built this object. The address passed with the result is either the caller's address or the
 * DHCP gateway. connectInternal resolves a quoted SSID, directly or by scanning for the BSSID, and
 * then reuses or adds a WifiConfiguration. It records the previously current network and calls
 * waitForConnection, which enables the target and polls until it has an IP address.
 * savedNetworkId, currentNetworkId and addedNetwork stay set afterwards, so disconnect and
 * isConnected can act on them.
 */
package jp.co.beltelio.prt.PrintUtil.wifi;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class WiFiConnector implements WifiConnector {
	
	String TAG = "WiFiConnector";
	
	Context context = null;
	
	private ResultCallback callback;
	private String ipAddress = "";
	private String gatewayAddress = "";
	WifiManager wifiManager = null;
	/**
	 * Set before each BSSID scan; ScanCompletionReceiver unregisters itself through this field.
	 */
	BroadcastReceiver scanReceiver = null;
	
	/**
	 * Written by the receiver on the main thread and polled by the connecting thread; reset before
	 * each scan so a true value left from an earlier scan cannot end the wait.
	 */
	boolean scanCompleted = false;
	/**
	 * Network id of the target configuration, or -1 until one is found or added; read by
	 * isConnected and DisconnectTask.
	 */
	int savedNetworkId = -1;
	/**
	 * Network that was current when the connect attempt started; the failure path and
	 * DisconnectTask switch back to it.
	 */
	int currentNetworkId = -1;
	/**
	 * True only when this connector added the configuration itself, so only such configurations
	 * are removed later.
	 */
	boolean addedNetwork = false;

	/**
	 * Bound to the Looper of the thread that constructs the connector; results are delivered on
	 * that thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Set by cancel and polled by the scan and connection loops; connectInternal clears it when it
	 * reports -1.
	 */
	private boolean cancelled = false;

	public WiFiConnector(Context context, ResultCallback com_callback) {
		this.context = context;
		this.callback = com_callback;
	}

	/**
	 * Wi-Fi接続（内部）
	 *
	 * @param destBssid BSSIDに対応したSSID名を取得するのに使用する
	 * @param destSsid 接続対象のSSID名（これを指定されていれば、スキャンから取得比較は行わない）
	 * @param destPasswd パスワード
	 * @return 0:接続成功
	 * 					4:接続失敗
	 * 					-1:キャンセル
	 */
	private int connectInternal(String destBssid, String destSsid, String destPasswd) {
		// 接続対象のBSSIDかSSIDがわかっていて、パスワードもある場合のみ接続処理を行う
		if (destPasswd == null || destPasswd.length() == 0 || (destBssid == null && destSsid == null)) {
			return 1;		// 接続先不正
		}
		
		// Stays "" when no scan result matches the BSSID, which the check below treats as not
		// found.
		String targetSSID = "";
		wifiManager = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
		
		// NULLの場合は必ずBSSIDが設定されている
		if(destSsid == null){
			// APのBSSIDからSSIDを取得。scanResultsから取得する。
			// SSIDを元にWiFi設定から接続するため
			

			try{
				scanCompleted = false;
				scanReceiver = new ScanCompletionReceiver( this );
			
			    IntentFilter filter = new IntentFilter();
			    filter.addAction( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION );
			    context.registerReceiver(scanReceiver, filter );
				
				wifiManager.startScan();
			
			    // Polls once per second for up to 30 seconds; a cancel or the receiver's flag ends
			    // the wait early.
			    int timeoutCount = 30;
			    for (int i = 0; i < timeoutCount; i++) {
			    	Thread.sleep(1000);
			    	if( cancelled == true ){
			    		Log.d(TAG, "Cancelled to scan start.");
			    		break;
			    	}
			    	if(scanCompleted){
			    		Log.d(TAG, "Succeed to scan start.");
			    		break;
			    	}
			        Log.d(TAG, "Continue to wait for scan start.");
			    }	
			    
			    // When the broadcast never came, the receiver is still registered and is removed
			    // here; when it did come, it already unregistered itself.
			    if(scanCompleted == false) {
			    	context.unregisterReceiver(scanReceiver);
			    }

			    // After a timeout or cancel this still reads whatever results the system holds; a
			    // cancel is handled just below.
			    List<ScanResult> scanResults = wifiManager.getScanResults();
			    for ( ScanResult result : scanResults ) {
					if ( result.BSSID.equals( destBssid ) ) {
						// 見つけた。
						Log.d(TAG, "SSID found:" + result.SSID + "(" + result.BSSID + ")");
						// Configured networks store SSIDs in quotes, so a scanned Printer becomes
						// "Printer" for the comparison against getConfiguredNetworks.
						targetSSID = 	quoteSsid(result.SSID);	// WifiConfigurationで指定できる形にする
						break;
					}
				}
			}catch(NullPointerException exp){
				// Any NullPointerException while scanning yields 4, the generic failure code.
				return 4;
			}catch(InterruptedException excp){
			    excp.printStackTrace();
			}
		}else{
			targetSSID = quoteSsid(destSsid);
		}
		// Checked after both the scan branch and the direct-SSID branch. The flag is cleared so
		// the next connect starts fresh.
		if( cancelled == true ){
			cancelled = false;
			return -1;
		}

		// 見つからなければここ
        if ( "".equalsIgnoreCase(targetSSID) ) {
        	// An empty targetSSID means no match. checkPermissions then separates Wi-Fi off (10),
        	// no location permission (11), location service off (12) and plain not found (2).
        	int permissionCheck = checkPermissions();
			return permissionCheck;
        }

		if(PrintingHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == false){
			// Location Permission無し
			return 11;
		}
        
		// 設定済みのWiFi接続パターンから対象のSSIDを探し、対象の設定から接続する
        List<WifiConfiguration> wifi_configs = wifiManager.getConfiguredNetworks();
        // A null list gets the same diagnosis as a scan miss.
        if (wifi_configs == null) {
        	return checkPermissions();
        }
        savedNetworkId = -1;
        addedNetwork = false;

        // Compared against the quoted SSID; the first configuration that matches is used.
        for ( WifiConfiguration config : wifi_configs ) {	
        	if ( config.SSID.equals( targetSSID ) ) {
	    		// 事前に接続登録済みのネットワーク
	    		savedNetworkId = config.networkId;
	    		Log.d(TAG, "Saved networkId is found:" + String.valueOf(savedNetworkId));
	    		break;
        	}
		}

        // savedNetworkId is reset above, so it stays -1 unless a saved network matched.
        if(savedNetworkId < 0 ) {
			// Adds a WPA/WPA2-PSK configuration and marks it for removal on failure or disconnect.
			addedNetwork = true;
			// SSIDが設定に無い場合SSIDを設定に登録する
	    	WifiConfiguration config = new WifiConfiguration();			
	    	/* パラメーター */
	    	config.allowedProtocols.set( WifiConfiguration.Protocol.WPA );
    		config.allowedProtocols.set( WifiConfiguration.Protocol.RSN );
	        /* 認証方式 */
	        config.allowedKeyManagement.set( WifiConfiguration.KeyMgmt.WPA_PSK );
	        /* 暗号化方式 */
	        config.allowedPairwiseCiphers.set( WifiConfiguration.PairwiseCipher.CCMP );
	        config.allowedPairwiseCiphers.set( WifiConfiguration.PairwiseCipher.TKIP );
	        config.allowedGroupCiphers.set( WifiConfiguration.GroupCipher.WEP40 );
	        config.allowedGroupCiphers.set( WifiConfiguration.GroupCipher.WEP104 );
	        config.allowedGroupCiphers.set( WifiConfiguration.GroupCipher.TKIP );
	        config.allowedGroupCiphers.set( WifiConfiguration.GroupCipher.CCMP );
	        // Quoted preSharedKey means an ASCII passphrase, e.g. secret becomes "secret".
	        config.preSharedKey = '"' + destPasswd + '"';
	        /* Wi-FiリストのSSID */
	        config.SSID = targetSSID;
	        
	        /* 接続対象のネットワーク登録 */
	        savedNetworkId = wifiManager.addNetwork( config );
	        // addNetwork gives a negative id on failure, reported as 3; no configuration is added
	        // in that case.
	        if(savedNetworkId < 0  ) {
	        	// 追加失敗
	        	
	        	return 3;
	        }

	        // Configuration is only persisted below API 26.
	        if (Build.VERSION.SDK_INT < 26) {
        		/* 設定保存 */
        		wifiManager.saveConfiguration();
	        }
	        
	        /* 設定更新 */
	        wifiManager.updateNetwork( config );
        }
        Log.d(TAG, "target id:" + String.valueOf(savedNetworkId));
        
        // currentNetwork情報取得
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Recorded before switching so the failure path and DisconnectTask can return to this
		// network; -1 when none is current.
		currentNetworkId = wifiInfo.getNetworkId();
		String currentSsid = wifiInfo.getSSID();
		Log.d(TAG, "now SSID:" + wifiInfo.getSSID() + "Id:" + String.valueOf(wifiInfo.getNetworkId()));

        int result = 0;
        // Enables the target with disableOthers set and waits about 30 seconds for an IP address.
        if(waitForConnection(savedNetworkId, targetSSID) == true){
			// 接続成功
			result = 0;
        }else{
        	// 接続失敗
        	result = 4;
        	Log.d(TAG, "failed to connect");
			// Only a configuration added in this call is removed, which leaves user-saved networks
			// in place.
			if(addedNetwork){
				if(wifiManager.removeNetwork(savedNetworkId)){
					Log.d(TAG, "remove added network SSID");
				}else{
					Log.d(TAG, "failed to remove added network SSID");
				}
			}
			
        	// waitForConnection returns false whenever cancelled is set, so any cancel ends in
        	// this branch and turns 4 into -1. The flag is cleared before the call below that
        	// switches back, so that wait is not cut short by the same cancel.
        	if(cancelled){
        		cancelled = false;
        		result = -1;
        	}
        	
			// callback呼ぶまえにもとに戻す
			waitForConnection(currentNetworkId, currentSsid);
        }
        
		return result;
	}

    /**
     * The int holds the lowest octet in its low byte, e.g. 0x0100A8C0 gives 192.168.0.1.
     */
    private String ipToString( int ipAddr ) {
        return String.format(Locale.US, "%d.%d.%d.%d", 
                (ipAddr & 0xff),
                (ipAddr >> 8 & 0xff),
                (ipAddr >> 16 & 0xff),
                (ipAddr >> 24 & 0xff));
    } 

    /**
     * Adds quotes only when both ends lack them: Printer becomes "Printer", and "Printer" stays as
     * it is.
     */
    private String quoteSsid( String ssid ) {
        return ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid : '"' + ssid + '"';
    }
	
	// 接続処理完了待機(30秒)
	final boolean waitForConnection(int target_id, String targetSSID) {
		// Used both to reach the target and to return to an earlier network; targetSSID is only
		// logged.
		Log.d(TAG,"target network id:"+String.valueOf(target_id)+", SSID:"+targetSSID);
        // enableNetwork with true disables other networks; if the system refuses, the method
        // returns false without polling.
        if (wifiManager.enableNetwork(target_id, true)) {
    		Log.d(TAG,"enableNetwork is success!");
    		
    		boolean result = false;

    		/** 接続確認 */
    		long start = System.currentTimeMillis();
    		Log.d(TAG, String.format("Check Wi-Fi connection.Start time %d.", start));
    		// interval is taken before the 3 s sleep, so the timeout break comes one sleep after
    		// 30 s have passed, around 33 s in all.
    		for(;;){
        		long now = System.currentTimeMillis();
        		long interval = now - start;
        		// A cancel leaves at once, before sleeping, with result still false.
        		if(cancelled){
        			break;
        		}
        		try {
        			Thread.sleep(3000);
        		}
        		catch(InterruptedException excp) {
            		excp.printStackTrace();
        		}

    			if(interval > 30*1000){
            		Log.d(TAG, String.format("time out checking Wi-Fi connection.End time %d.", now));
            		break;
    			}

    			// 接続完了確認
        		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        		if(wifiInfo != null){
        			int networkId = wifiInfo.getNetworkId();
            		// Counts as connected only when the target id is current and the IP is
            		// nonzero; 0 means no address has been assigned yet.
            		if(networkId == target_id){
            			int addr = wifiInfo.getIpAddress();
            			if(addr != 0){
            				// 接続完了となった場合ループ抜け
		            		Log.d(TAG, String.format("Wi-Fi %s connected!End time %d.", wifiInfo.getSSID(), now));
		                	ipAddress = ipToString(addr);
		                	DhcpInfo dhcp = wifiManager.getDhcpInfo();
		                	// This gateway is what connect reports when destAddr is null.
		                	gatewayAddress = ipToString(dhcp.gateway);
		                	result = true;
		            		break;
            			}
            		}else{
            			// 別のアクセスポイントに接続
            			if(wifiManager.enableNetwork(target_id, true)){
            				Log.d(TAG,"enableNetwork is success!");
            			}else{
                    		Log.d(TAG,"enableNetwork is failed!");
            			}
            		}
        		}
        		Log.d(TAG, "connection cannot confirmed. retry.");
    		}
    		
    		// enableNetworkで無効化された他のネットワークを有効に戻す
    		if(PrintingHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == false){
    			return false;
    		}
    		List<WifiConfiguration> wificonfigs = wifiManager.getConfiguredNetworks();
    		if(wificonfigs != null){
                for ( WifiConfiguration cinfig : wificonfigs ) {
                	int stat = cinfig.status;
                	// Networks disabled by disableOthers are enabled again with false, which does
                	// not switch to them.
                	if(WifiConfiguration.Status.DISABLED == stat){
                		// 無効化されているネットワークを有効化
                		wifiManager.enableNetwork(cinfig.networkId, false);
                	}
                }
    		}

            // A cancel overrides a success found in the same pass.
            if(cancelled) {
				return false;
			}
			return result;
        } else {
        	Log.d(TAG, "enableNetwork is failed!");
        	return false;
        }
	}

	/**
	 * Checks run in a fixed order, and 2 is returned only when all pass; e.g. Wi-Fi on, permission
	 * granted and location off gives 12.
	 */
	private int checkPermissions() {
		if(PrintingHelper.isWifiEnabled(context) == false){
			// WiFi無効
			return 10;
		}
		if(PrintingHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == false){
			// Location Permission無し
			return 11;
		}
		if(PrintingHelper.isGpsEnabled(context) == false){
			// GPSが使用可能になっていない
			return 12;
		}
		// 接続先が見つからない
		return 2;
	}

	@Override
	public void cancel() {
		// Only sets the flag. A running connect notices it at its next poll: within a second while
		// scanning, or at the start of the next 3 s cycle while waiting.
		cancelled = true;
	}

	@Override
	public void disconnect(Context context) {
		// wifiManager is only set once connectInternal passes its argument check, so before that
		// there is nothing to undo.
		if (wifiManager == null) {
			return;
		}
		// ToastをUIスレッド以外で呼ぶことはできない
		final Handler toastHandler = new ToastHandler(this, context);
		Thread thread = new Thread(new DisconnectTask(this, toastHandler));
		thread.start();
		return;
	}

	/**
	 * 接続先情報を指定して（必ず指定する）接続処理を開始する。
	 * ※destBssidとdestSsidはどちらかを指定すれば良い。
	 *
	 * @param destBssid スキャン用BSSID
	 * @param destSsid AP名（SSID)
	 * @param destPasswd パスワード
	 * @param destAddr null:接続結果にゲートウェイアドレス返却、指定:接続結果にこの値を返却
	 */
	@Override
	public void connect(final String destBssid, final String destSsid, final String destPasswd, final String destAddr) {
		Log.d(TAG, "WiFiConnector connect start");
		// connectInternal blocks in sleep loops, so it runs off the caller's thread.
		Thread th = new Thread(() -> {
			int result = connectInternal(destBssid, destSsid, destPasswd);
			// Switches back to the handler's thread before calling the callback.
			handler.post(() -> {
				if (destAddr != null) {
					callback.onResult(result, destAddr);
				} else {
					// gatewayAddress starts as "" and is only written when waitForConnection sees
					// a connection.
					callback.onResult(result, gatewayAddress);
				}
			});
		});
		th.start();
	}

	/**
	 * Returns the live network id, or -1 before any connect or when no connection info is
	 * available.
	 */
	public int getCurrentNetworkId() {
		if (wifiManager == null) {
			return -1;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			// currentに設定されているNetworkIdを返す
			return wifiInfo.getNetworkId();
		}

		return -1;
	}

	public int getSavedNetworkId() {
		return savedNetworkId;
	}

	/**
	 * False while savedNetworkId is -1, as before any connect or after addNetwork failed.
	 */
	@Override
	public boolean isConnected() {
        // Returns true when the current network is the saved target.
        return (getSavedNetworkId() >= 0 && getSavedNetworkId() == getCurrentNetworkId());
	}
}
