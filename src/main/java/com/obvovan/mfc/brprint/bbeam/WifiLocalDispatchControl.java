/*
 * Moves the device's Wi-Fi onto a target SSID, checks that its address shares the first three
 * octets with a target IP, reports the outcome through a listener, and can later put the previous
 * Wi-Fi state back. The constructor either reports success at once, when the device is already on
 * the SSID, or does the following: it saves a WifiRestoreInfo snapshot, registers WifiReceiver and
 * starts StartScanRunnable on mHandler. Scan broadcasts lead WifiReceiver to call findSSID and
 * then tryConnectSSID on a worker thread. tryConnectSSID calls connectSSID and then polls the
 * connection. These helper classes read and write this object's package-private fields directly.
 * restoreAndShutdown stops the process and hands the snapshot to WifiRestoreInfo.restore.
 */
package com.obvovan.mfc.brprint.bbeam;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.obvovan.mfc.brprint.Logger;

import java.util.EventListener;
import java.util.List;

public class WifiLocalDispatchControl
{
	final static private String TAG = "WifiLocalDispatchControl";
	/**
	 * Double quote used both to strip quotes from SSIDs and to wrap SSIDs and keys in quotes
	 * before comparing or adding them.
	 */
	final static private String STR_DQ = "\"";                 
    // Context
    final Context mContext;
    // Arguments
    final String mTargetSsid;
    final String mTargetPass;
    /**
     * tryConnectSSID uses only the text from the second character up to the last dot.
     */
    final String mTargetIpAddress;
    // Wifi
    final WifiManager mWifiManager;
    /**
     * Each of the three actions reaches WifiReceiver.onReceive, so signal-strength and radio-state
     * changes drive the search as well as finished scans.
     */
    final private static IntentFilter WIFIMANAGER_INTENT_FILTERS = new IntentFilter();
    static { 
        WIFIMANAGER_INTENT_FILTERS.addAction( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION );
        WIFIMANAGER_INTENT_FILTERS.addAction( WifiManager.WIFI_STATE_CHANGED_ACTION );        // intent.EXTRA_WIFI_STATE
        WIFIMANAGER_INTENT_FILTERS.addAction( WifiManager.RSSI_CHANGED_ACTION );              // intent.EXTRA_NEW_RSSI
    }
    // Receiver
    private final WifiReceiver mWifiReceiver = new WifiReceiver( this );
    // Handler
    final Handler mHandler = new Handler();
    // Status
    WifiConfiguration mConnectedWifiConfigration = null;
    // Wifi info
    private WifiRestoreInfo mRestoreInfo = null;
    private WifiLocalDispatchControlListener mListener = null;
	/**
	 * Incremented by WifiReceiver on each broadcast that arrives before a connection exists. Once
	 * it passes 20 without the SSID being found, the result is SSID_NOT_FOUND.
	 */
	int nRoopContWiFiSetting = 0;
	/**
	 * Set at the end of restoreAndShutdown. It stops the scan loop and makes later shutdown calls
	 * return immediately.
	 */
	boolean trueIfShutdown = false;
    
    // Runtime
    final Runnable mStartScanRunnable = new StartScanRunnable( this );

    public interface WifiLocalDispatchControlListener extends EventListener {
    	/**
    	 * In the already-connected case this is called from inside the constructor, before the
    	 * caller's own reference to the new control is assigned, so implementations should use the
    	 * that argument.
    	 */
    	public void onWifiDispatched( WifiLocalDispatchControl that, int errCode );
        final static public  int NO_ERROR         = 0;
        final static public  int SSID_NOT_FOUND   = 300;
        final static public  int IP_NOT_FOUND     = 400;	
    }

    /**
     * Constractor
     * @param context   a context
     * @param ssid      SSID
     * @param wpakey    WPA key
     * @param ipaddress IP Address
     * @param listener  a listener
     */
	public WifiLocalDispatchControl( final Context context, final String ssid, final String wpakey, final String ipaddress, final WifiLocalDispatchControlListener listener ) {
        mContext         = context;
        mTargetSsid      = ssid;
        mTargetPass      = wpakey;
        mTargetIpAddress = ipaddress;
        mWifiManager = (WifiManager)mContext.getSystemService( Context.WIFI_SERVICE );
        mConnectedWifiConfigration = null;
        mWifiManager.setWifiEnabled( true );
        // The comparison ignores quotes, so a current SSID of "\"Printer\"" matches a target of
        // Printer.
        if( isSameSSIDWithDoubleQuotationCheck( safeGetSSID( mWifiManager ), ssid ) ) {
            //! already connected!
            mRestoreInfo = null;
            // The listener is not stored on this path, so finishCheckWiFi and tryConnectSSID never
            // call it again.
            listener.onWifiDispatched( this, 0 );
            return;
        } else {
            //! trying to connect!
            nRoopContWiFiSetting = 0;
            // Kept only until a result is delivered. Both delivery points clear it first.
            mListener = listener;
            // saveInfo returns the same object, so the snapshot is taken before any network is
            // changed.
            mRestoreInfo = new WifiRestoreInfo( this ).saveInfo( mWifiManager );
            try {
                // Unregistering first avoids a double registration. Android throws
                // IllegalArgumentException when the receiver was not registered, and that case is
                // ignored.
                mContext.unregisterReceiver( mWifiReceiver );
            } catch( IllegalArgumentException e ) {
                // do nothing...
            }
            mContext.registerReceiver( mWifiReceiver, WIFIMANAGER_INTENT_FILTERS );
            // Starts the scan loop. The first scan runs on the handler's thread after the
            // constructor returns.
            mHandler.post( mStartScanRunnable );
            Logger.i(TAG, "------------------------WIFI DISPATCH START--------------------------");
        }
	}
	
    /**
     * Enables the first configured network whose SSID matches ssid either as given or wrapped in
     * quotes. With a null passPhrase any match is enabled. Otherwise the stored key must equal
     * passPhrase exactly, or the search continues. It returns the configuration only if
     * enableNetwork succeeded, or returns the result of insertSSID, or returns null.
     */
    final WifiConfiguration connectSSID( String ssid, final String passPhrase, boolean trueAddNetworkIfNotConfiged ) {
        Logger.d( TAG, "connectSSID(" + ( ssid != null ? ssid : "null" ) );
        Logger.w( TAG, "SSID = " + ssid + " pass = " + ( passPhrase != null ? "****" : "null" ) );
        // SSID may be enclosed with DOUBLE QUOTATION strings.
        final String ssidWithDQuote = STR_DQ + ssid + STR_DQ;
        //存在確認と接続設定(保存済SSIDを試す)
        WifiManager wifiManager = (WifiManager)mContext.getSystemService( Context.WIFI_SERVICE );
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        for( WifiConfiguration config : configuredNetworks ) {
            if( config == null )
                continue;
            if( config.SSID == null )
                continue;
            if( config.SSID.equals( ssid ) ) {
                if( passPhrase == null ) {
                    // enableNetwork with true also disables the other configured networks, so the
                    // device is pushed to this one.
                    return( mWifiManager.enableNetwork( config.networkId, true ) ? config : null );
                }
                if( config.preSharedKey != null && config.preSharedKey.equals( passPhrase ) ) {
                    Logger.w( TAG, "enableNetwork( config.networkId, true )" );
                    return( mWifiManager.enableNetwork( config.networkId, true ) ? config : null );
                }
            }
            if( config.SSID.equals( ssidWithDQuote ) ) {
                if( passPhrase == null ) {
                    return( mWifiManager.enableNetwork( config.networkId, true ) ? config : null );
                }
                if( config.preSharedKey != null && config.preSharedKey.equals( passPhrase ) ) {
                    Logger.w( TAG, "enableNetwork( config.networkId, true )" );
                    return( mWifiManager.enableNetwork( config.networkId, true ) ? config : null );
                }
            }
        }
        // Androidの接続設定に存在しなかった場合
        if( trueAddNetworkIfNotConfiged ) {
            // Only reached when no entry matched both SSID and key, so a second entry with the
            // same SSID can be added.
            return( insertSSID( ssid, passPhrase ) );
        } else {
            // restore takes this path, so restoring never adds a network.
            return( null );
        }
    }

    /**
     * Returns the first scan result whose SSID equals ssid exactly and case-sensitively, or null.
     * A NullPointerException, for example from a null result list or a null SSID, ends the search
     * with null.
     */
    final ScanResult findSSID( String ssid ) {
        Logger.d( TAG, "findSSID(" + ( ssid != null ? ssid : "nulll" ));
        try {
            WifiManager wifiManager   = mWifiManager;
            List<ScanResult> scanResults = wifiManager.getScanResults();
    
            for( ScanResult scanResult : scanResults ) {
                Logger.w( TAG, "mWifiManager's SSID is  " + scanResult.SSID  );  
                if( scanResult.SSID.equals( ssid ) ) {
                    return( scanResult );
                }
            }
        } catch( NullPointerException e ) {
            // do nothing!
        }
        return( null );
    }

    private WifiConfiguration insertSSID( String ssid, String passPhrase ) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // For ssid Printer and key abc, the configuration holds "\"Printer\"" and "\"abc\"".
        wifiConfig.SSID         = "\"" + ssid + "\"";
        wifiConfig.preSharedKey = "\"" + passPhrase + "\"";  // WPA key
        // addNetwork returns -1 on failure, and the later enableNetwork on that id then fails.
        wifiConfig.networkId    = mWifiManager.addNetwork( wifiConfig );
        mWifiManager.saveConfiguration();
        mWifiManager.updateNetwork( wifiConfig );

        Logger.w( TAG, "enableNetwork( config.networkId, true ) in insertSSID." );
        boolean bSuccess = mWifiManager.enableNetwork( wifiConfig.networkId, true );        
        if( bSuccess ) {
            Logger.w( TAG, "enableNetwork is success." );        
            if( mRestoreInfo != null ) {
                Logger.w( TAG, "mRestoreInfo.trueIfAddNetwork" );                     
                // Marks the network as added by this run so that restore removes it afterwards.
                mRestoreInfo.trueIfAddNetwork = true;  // Add network
            }
        } else {
            Logger.w( TAG, "enableNetwork is failure." );
            // A network that cannot be enabled is removed at once, so failed attempts leave no
            // entry behind.
            mWifiManager.removeNetwork( wifiConfig.networkId );
            wifiConfig = null;
        }
        return( wifiConfig );  // null = faild.
    }

	private boolean isSameSSIDWithDoubleQuotationCheck( String ssid0, String ssid1 ) {
	    if( ssid0 == null )
	        return( false );
	    // SSID may be enclosed with DOUBLE QUOTATION strings.
	    ssid0 = ssid0.replace( STR_DQ, "" );
	    if( ssid1 == null )
	        return(  false );
	    ssid1 = ssid1.replace( STR_DQ, "" );
		return( ssid0.equals( ssid1 ) );
	}

	/**
	 * Returns the SSID as WifiInfo reports it, quotes included, or null when there is no
	 * connection info.
	 */
	final String safeGetSSID( WifiManager wifiManager ) {
		WifiInfo currentWifi = wifiManager.getConnectionInfo();
		return( currentWifi != null ? currentWifi.getSSID() : null );
	}
	

	/*
     * tryBurstConnect＝＞トライしてTrueがかえるまでループする
     */
	private void tryBurstConnect()
	{

        // Repeats tryConnectSSID with the target values on a new thread, waiting 100 ms between
        // attempts. tryConnectSSID returns true only on the call that delivers the result to the
        // listener.
        Thread thread = new Thread(new Runnable()
        {
       
            private void theloop() throws InterruptedException
            {
                while( !Thread.interrupted() )
                {
                    if (tryConnectSSID(mTargetSsid, mTargetPass, mTargetIpAddress) == true)
                    {
                        return;
                    }
                    // wait needs the monitor of the anonymous Runnable it is called on, hence the
                    // synchronized block on this.
                    synchronized(this)
                    {
                    wait(100);             
                    }
                }
                // Reached when the interrupt flag is seen between attempts. run catches it and
                // prints the trace, which ends the thread.
                throw new InterruptedException();
            }

            @Override
            public void run()
            {
                 try
                 {
                     theloop();
                 }catch(InterruptedException e){     
                     e.printStackTrace();
                }
            }
        });
        thread.start();
	}

    /**
     * Depends on mRestoreInfo, which is set only when the constructor took the connecting path.
     */
    public void deleteUndeleteAP()
    {
        /** 非削除APの削除*/
        mRestoreInfo.deleteNetworkConfigIfStoredinWiFi(mWifiManager);
    }

    /**
     * Delivers errCode once: the listener is cleared before the call. Returns true only if this
     * call delivered it.
     */
    boolean finishCheckWiFi( int errCode ) {
        boolean nRet = false;   
        // WifiLocalDispatchControlListener
        if( mListener != null ) {
            final WifiLocalDispatchControlListener listener = mListener;
            mListener = null;
            Logger.i(TAG, "------------------------WIFI DISPATCH END--------------------------");
            listener.onWifiDispatched(this, errCode);
            nRet = true;
        }
        return( nRet );
    }
    
    
    public void restoreAndShutdown() {
        if( trueIfShutdown )
            return;
        try {
            // The receiver is never registered in the already-connected case, so the
            // IllegalArgumentException is ignored.
            mContext.unregisterReceiver( mWifiReceiver );
        } catch( IllegalArgumentException e ) {
            // do nothing...
        }
        // Connect SSID
        if( tryConnectSSIDThread != null && tryConnectSSIDThread.isAlive() ) {
            // Interrupting only affects a connection attempt still running on WifiReceiver's
            // thread.
            tryConnectSSIDThread.interrupt();
        }
        // Restore Wifi Settings
        if( mRestoreInfo != null ) {
            // Passes the current connection so restore can remove a network this run added before
            // reconnecting the old one.
            mRestoreInfo.restore( mWifiManager, mConnectedWifiConfigration );
        }
        trueIfShutdown = true;
    }
	
	/**
	 * Returns true whatever ssid is.
	 */
	boolean tryCheckWiFiStatus( String ssid ) {
	    return( true );
	}
	
	
    /**
     * Written by WifiReceiver when it starts an attempt and set back to null by that thread when
     * the attempt ends. A non-null value blocks new attempts.
     */
    Thread tryConnectSSIDThread = null;
	/**
	 * After connectSSID succeeds, this polls the connection about once a second. It checks that
	 * the SSID matches ssidStr and that the first three IP octets match ipaddress, then reports
	 * NO_ERROR or IP_NOT_FOUND if the listener is still set. Returns true only when it delivered a
	 * result, and false when connecting failed.
	 */
	boolean tryConnectSSID(String ssidStr, String passPhrase, String ipaddress) {
        Logger.d( TAG, "tryConnectSSID(ssid=" + ( ssidStr != null ? ssidStr : "(null)" )
                + ", pass=" + ( passPhrase != null ? "****" : "(null)" )
                + ", ipadr=" + ( ipaddress != null ? ipaddress : "(null)" ) );
        mConnectedWifiConfigration = connectSSID( ssidStr, passPhrase, true );
        Logger.d( TAG, "mConnectedWifiConfigration=" + ( mConnectedWifiConfigration != null ? "OK" : "NG" ) );
        boolean nRet = false;
        if( mConnectedWifiConfigration != null ) {
            WifiInfo currentWifi = null;
            boolean isSuccessCurrentWiFi = false;
            // Connected and getting a host IP address
            int loopCnt = 0;
            // 40 passes with a one-second sleep on each miss gives about 40 seconds before
            // IP_NOT_FOUND.
            int loopMax = mnLOOPMAX_COU_WIFI_INFO_GET;
            for( loopCnt = 0; loopCnt < loopMax; loopCnt++ ) {
                WifiManager wifiManager = (WifiManager)mContext.getSystemService( Context.WIFI_SERVICE );
                currentWifi = wifiManager.getConnectionInfo();
                if( currentWifi == null ) 
                {
                    try
                    {            
                        Thread.sleep(1000);   
                        continue;
                    }catch( InterruptedException e ) {
                        e.printStackTrace();
                    }
                } 
                else 
                {
                    Logger.d( TAG, "WifiInfo=" + ( currentWifi != null ? currentWifi.getIpAddress() : "(null)" ));
                    String currentSsid = currentWifi.getSSID();
                    //SSIDの検索
                    Logger.d( TAG, " Andtoid Device's ssid= " + currentSsid + " MFC's ssid= " + ssidStr );
                    // An empty or missing SSID means the association has not finished yet, so the
                    // pass waits and retries.
                    if( currentSsid == null || ssidStr == null || currentSsid.length() <= 0 ) 
                    {
                        try
                        {            
                            Thread.sleep(1000);   
                            continue;
                        }catch( InterruptedException e ) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                            //SSIDから「"」を削除
                        if( currentSsid.charAt( 0 ) == STR_DQ.charAt( 0 ) )
                            currentSsid = currentSsid.substring( 1, currentSsid.length() - 1 );
                        
                        Logger.d( TAG, " Andtoid Device's ssid fixed= " + currentSsid + " MFC's ssid= " + ssidStr );                      
                        
                        // By this point a quoted SSID has lost its first and last characters, so
                        // "\"Printer\"" compares as Printer. The comparison is case-sensitive.
                        if( !currentSsid.equals( ssidStr ) ) 
                        {
                            try
                            {            
                                Thread.sleep(1000);   
                                continue;
                            }catch( InterruptedException e ) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            int ip = currentWifi.getIpAddress();
                            String ipA = "" + (ip >> 0 & 0xFF)+ "." + (ip >> 8 & 0xFF)+ "." + (ip >> 16 & 0xFF) ;
                            String ipB = ipaddress.substring(1,ipaddress.lastIndexOf("."));
                            Logger.d( TAG, " Andtoid Device's IPAddress= " + String.valueOf(ip) + " MFC's Ip Address= " + ipB );              
                            // Only the first three octets are compared, so any host on the same
                            // /24-style prefix counts as success.
                            if(String.valueOf(ipB).equals(ipA))
                            {
                                isSuccessCurrentWiFi = true;
                                break;
                            }
                            try
                            {            
                                Thread.sleep(1000);   
                            }catch( InterruptedException e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // A null listener here means a result was already delivered, for example
            // SSID_NOT_FOUND, so nothing is reported and the method returns false.
            if( mListener != null ) {
                final WifiLocalDispatchControlListener listener = mListener;
                mListener = null;
                Logger.i(TAG, "------------------------WIFI DISPATCH END--------------------------");
                if( isSuccessCurrentWiFi ) {
                    listener.onWifiDispatched( this, WifiLocalDispatchControlListener.NO_ERROR );
                } else {
                    listener.onWifiDispatched( this, WifiLocalDispatchControlListener.IP_NOT_FOUND );
                }
                nRet = true;
            }
        }
        return( nRet );
    }

    /**
     * Snapshot of the radio state, the connected SSID and its configuration, taken by saveInfo
     * before dispatch. It also records whether this run added a network, so restore can undo the
     * change.
     */
    public static class WifiRestoreInfo {
    	
    	/**
    	 * The count key and the file name in SharedPreferences. The SSID entries themselves are
    	 * stored under the keys "0", "1" and so on.
    	 */
    	public static final String MS_UNDELETE_AP_CNT = "undeleteAPCnt";
    	public static final String MS_APINFO = "APInformation";
    	        boolean     trueIfWifiEnabled;
    	        WifiConfiguration
    	                    config;
    	        String      ssid;
    	        /**
    	         * Set by insertSSID only after enableNetwork succeeded on the added network.
    	         */
    	        boolean     trueIfAddNetwork;
    	        final WifiLocalDispatchControl control;

    	public WifiRestoreInfo( final WifiLocalDispatchControl control ) {
    			this.control     = control;
    			trueIfWifiEnabled = false;
    			trueIfAddNetwork = false;
    	}

    	private WifiConfiguration getCurrentWifiConfiguration( final List<WifiConfiguration> list ) {
    		for( WifiConfiguration config : list ) {
    		    // Takes the first configuration whose status is CURRENT, the one Android reports
    		    // as connected.
    		    if( config.status == WifiConfiguration.Status.CURRENT ) {
    		        return( config );
    		    }
    		}
    		return( null );
    	}

    	private WifiConfiguration getCurrentWifiConfigurationBySSID( final List<WifiConfiguration> list, final String ssid ) {
    	    for( WifiConfiguration config : list ) {
    	        // Exact match, so ssid must carry the same quotes as the stored configuration.
    	        if( ssid.equals( config.SSID ) ) {
    	            return( config );
    	        }
            }
    	    return( null );
    	}

        /**
         *  wifiの設定削除
         */
        public void  deleteNetworkConfigIfStoredinWiFi( final WifiManager wifiManager )
        {
            int deletedApCnt = 0;
            SharedPreferences sharedPreferences = control.mContext.getSharedPreferences( MS_APINFO, Context.MODE_PRIVATE );
            int undeleteApCnt = sharedPreferences.getInt( MS_UNDELETE_AP_CNT, 0 );

            //wifiManagerから接続情報の取得
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            // For each stored SSID, removes at most one configured network, namely the first one
            // with an equal SSID string.
            for( int i = 0; i < undeleteApCnt; i++ )
            {
                    String undeleteApName = sharedPreferences.getString( String.valueOf( i ), "" );

                for( WifiConfiguration wifiConfig : configuredNetworks )
                {
                    if( wifiConfig.SSID.equals( undeleteApName ) )
                    {
                        wifiManager.removeNetwork( wifiConfig.networkId );
                        deletedApCnt++;
                        break;
                    }
                }
            }
            // Stores how many remain. For example, with 3 stored names of which 2 are found, 1 is
            // written back.
            sharedPreferences.edit().putInt( MS_UNDELETE_AP_CNT, undeleteApCnt - deletedApCnt ).apply();
        }

        /**
         * Return whether WiFi is enabled or not.
         * @param wifiManager
         * @return true: enabled, false: otherwise
         */
        public boolean isConnectedWifi( final WifiManager wifiManager )
        {
            boolean isWifiConnection = false;
            // Only WIFI_STATE_ENABLED gives true. The connection itself is not checked, and
            // transitional or unknown states count as not enabled.
            int wifiState = wifiManager.getWifiState();
            switch( wifiState )
            {
                case WifiManager.WIFI_STATE_DISABLED:           // Wifi disabled
                    isWifiConnection = false;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:            // Wifi enabled
                    isWifiConnection = true;
                    break;
                case WifiManager.WIFI_STATE_DISABLING:          // disabling
                case WifiManager.WIFI_STATE_ENABLING:           // enabling
                case WifiManager.WIFI_STATE_UNKNOWN:            // UNKNOWN
                default:
                {
                    return( isWifiConnection );
                }
            }
            return( isWifiConnection );
        }

    	/**
    	 * Undoes the dispatch in three steps: it removes a network this run added, reconnects the
    	 * saved SSID if the device is on a different one, and then sets the radio back to its
    	 * saved enabled state.
    	 */
    	void restore( final WifiManager wifiManager,
    	              final WifiConfiguration connectedWifiConfigration
    	) {
            Logger.w( TAG, "restore start" );
            if( wifiManager == null ) {
                Logger.w( TAG, "restore start >err" );
                return;
            }
            // remove current Network
            if( trueIfAddNetwork && connectedWifiConfigration != null ) {          // after added Network adn success ( or currently back network is targetSSID )
                Logger.w( TAG, " remove SSID " + connectedWifiConfigration.SSID );
                wifiManager.removeNetwork( connectedWifiConfigration.networkId );
            }
            // recovery back network
            if( ssid != null ) {
                final String currentSSID = control.safeGetSSID( wifiManager );  // if current connect is target SSID, if back network is target SSID
                // Reconnecting is skipped when the device is already on the saved SSID.
                if( ssid != null && !ssid.equals( currentSSID ) ) {   // current connect not back SSD
                    if( config != null ) {
                        // Passes the saved key so connectSSID re-enables only an entry whose
                        // stored key is equal. With false it never adds a network.
                        control.connectSSID( config.SSID, config.preSharedKey, false );  // old passwrod
                    } else {
                        // A null key lets connectSSID enable the first entry matching the saved
                        // SSID.
                        control.connectSSID( ssid, null, false );
                    }
                }
            }
            Logger.w( TAG, " trueIfWifiEnabled " + trueIfWifiEnabled + " manager.isWifiEnabled() " + ( wifiManager.isWifiEnabled() ) );
            // Toggles the radio only when it differs, so a device whose Wi-Fi was off before
            // dispatch is switched off again.
            if( trueIfWifiEnabled != wifiManager.isWifiEnabled() ) {
                wifiManager.setWifiEnabled( trueIfWifiEnabled );
            }
            Logger.w( TAG, "restore end" );
    	}

    	/**
    	 * Save current wifi status!
    	 * @return
    	 */
    	WifiRestoreInfo saveInfo( final WifiManager wifiManager ) {
    	    // When the radio is not reported as enabled, no SSID or configuration is saved, and
    	    // restore then only resets the radio state.
    	    trueIfWifiEnabled = isConnectedWifi( wifiManager );
            Logger.w( TAG, "trueIfWifiEnabled " + trueIfWifiEnabled );
    	    if( !trueIfWifiEnabled ) {
    	        return( this );
    	    }
            ssid = control.safeGetSSID( wifiManager );
            if( ssid != null ) {
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                this.config = getCurrentWifiConfiguration( list );
                if( this.config == null ) {
                    // Fallback when no configuration is marked CURRENT: the configuration is
                    // matched by the quoted SSID string that WifiInfo returned.
                    this.config = getCurrentWifiConfigurationBySSID( list, ssid );  // This logic is just for possibility.
                }
            }
            return( this );
    	}
    }
    
    final static private int mnLOOPMAX_COU_WIFI_INFO_GET = 40;           // 40 * 1000(msec) = 40sec.
    /**
     * WifiReceiver declares its own constant with the same value of 20 for its broadcast limit.
     */
    final static private int mnLOOPM_AX_COU_WIFI_SETTINGT = 20;    
    final static private int WIFI_SCANSTART_INTERVAL = 500;
    final static private int WIFI_INFO_GET_INTERVAL  = 1000;
    // for convert binary data
    final static private int mn_MASK_BIT_8    = 8;
    final static private int mn_MASK_BIT_16   = 16;
    final static private int mn_MASK_VALUE_FF = 0xFF;
}
