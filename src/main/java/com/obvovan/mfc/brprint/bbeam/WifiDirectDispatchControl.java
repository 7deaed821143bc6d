/*
 * Drives a Wi-Fi Direct connection to a nearby peer whose device name equals a given string, and
 * reports one result to the caller's listener. connect stores the target name and listener, then
 * starts peer discovery. The broadcast receiver answers peer changes by requesting the peer list,
 * and a matching name triggers a push-button connect. A connected broadcast then leads to a
 * connection-info request, whose group owner address ends the flow successfully. The shared mPhase
 * value keeps these asynchronous steps in order and stops repeats, while this device's own P2P
 * info is cached separately for requestDeviceInfo.
 */
package com.obvovan.mfc.brprint.bbeam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.obvovan.mfc.brprint.Logger;

import java.util.Collection;
import java.util.Iterator;

public class WifiDirectDispatchControl {
	private static final String TAG = "WifiDirectDispatchControl";

	/**
	 * Manager and channel stay null when no context or P2P service is available; every wrapper
	 * below checks them and then returns silently.
	 */
	WifiP2pManager mManager = null;
	WifiP2pManager.Channel mChannel = null;
	private Context mContext = null;
	/**
	 * Last P2P enable state from a state broadcast; it stays disabled until the first broadcast
	 * arrives.
	 */
	int mLatestState = WifiP2pManager.WIFI_P2P_STATE_DISABLED;
	/**
	 * This device's own P2P info, refreshed by each this-device broadcast and read by
	 * requestDeviceInfo.
	 */
	WifiP2pDevice mCurDevice = null;
	private boolean isGroupOwner = false;
	/**
	 * At most one pending device listener; the next this-device broadcast consumes it.
	 */
	WDDeviceListener mCurDeviceListener = null;
	String mArgsTargertSSID = null;
	private WDCActionListener mArgsWDCActionListener = null;
	/**
	 * Progresses from PH_IDLE toward PH_CONNECTED during a connect; the receiver and the P2P
	 * callbacks all read and write it.
	 */
	int mPhase = PH_IDLE;

	/**
	 * Shared by all instances and filled once with the four actions that the receiver
	 * distinguishes.
	 */
	private static final IntentFilter mIntentFilter = new IntentFilter();

	static {
		if (mIntentFilter != null) {
			mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
			mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
			mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
			mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		}
	}
	
	/**
	 * The failing step's negative code is passed as requestCode to onResult; success passes
	 * RC_SUCCESS for both codes.
	 */
	public static int RC_SUCCESS = 0;
	public static int RC_ERR_DISCOVER_PEERS = -1;
	public static int RC_ERR_CONNECT = -2;

	/**
	 * Phase numbers are ordered, so checks such as <= PH_REQUESTPEERS and >= PH_TRYCONNECT select
	 * the allowed steps.
	 */
	static int PH_IDLE = 0;
	private static int PH_DISCOVERPEERS = 1;
	static int PH_REQUESTPEERS = 2;
	static int PH_TRYCONNECT = 3;
	static int PH_REQUESTCONNECTINFO = 4;
	static int PH_CONNECTED = 5;

	public interface WDCActionListener {
		public abstract void onResult(int requestCode, int resultCode, Object resultData);
	}

	public interface WDDeviceListener {
		public abstract void onWifiP2pDevice(WifiP2pDevice device);
	}

	/**
	 * The receiver is registered here, so shutdown is needed to unregister it; channel callbacks
	 * run on the main looper.
	 */
	public WifiDirectDispatchControl(Context context) {
		mContext = context;
		if (mContext != null) {
			mManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
			if (mManager != null) {
				mChannel = mManager.initialize(mContext, mContext.getMainLooper(), null);
				mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
			}
		}
	}
	
	final void dispatchListener(int requestCode, int resultCode) {
		dispatchListener(requestCode, resultCode, null);
	}
	
	/**
	 * The listener is cleared before it is invoked, so any later result, such as a second
	 * connection broadcast, is dropped. The caller hears at most once per connect.
	 */
	final void dispatchListener(int requestCode, int resultCode, Object resultData) {
		if (mArgsWDCActionListener == null)
			return;
		WDCActionListener listener = mArgsWDCActionListener;
		mArgsWDCActionListener = null;

		listener.onResult(requestCode, resultCode, resultData);
	}

	/**
	 * <h4>処理概要：P2P プロセス委譲処理処理ディスパッチ</h4>
	 * 
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				Logger.d(TAG, "onReceive(" + action);

				if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
					// 最新の状態を保持する
					mLatestState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
				} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
					NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
					// Connection changes are ignored when idle or already connected, i.e. outside
					// a running connect.
					if (isExecuting(mPhase) == false)
						return;
					if (networkInfo != null && networkInfo.isConnected()) {
						// SUCCESS
						Logger.d(TAG, "wifidirect networkInfo.isConnected()=true /requestConnectionInfo");
						// A disconnected report changes nothing, so a later connected broadcast
						// can still move the flow on to this step.
						mPhase = PH_REQUESTCONNECTINFO;
						mManager.requestConnectionInfo(mChannel, mConnectionInfoListener);
					} else {
						Logger.d(TAG, "wifidirect networkInfo.isConnected()=false (no divices)");
					}
				} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
					if (isExecuting(mPhase) == false)
						return;
					// Only discovery or peer-request phases ask for the peer list; each such
					// broadcast issues a fresh requestPeers until a connect is tried.
					if (mManager != null && mPhase <= PH_REQUESTPEERS) {
						mPhase = PH_REQUESTPEERS;
						mManager.requestPeers(mChannel, mRequestPeersListener);
					}
				} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action) ){
					synchronized (this) {
						mCurDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
						if (mCurDeviceListener != null) {
							WDDeviceListener callback = mCurDeviceListener;
							mCurDeviceListener = null;
							callback.onWifiP2pDevice(mCurDevice);
						}
					}
				}
			}
		}
	};

	/**
	 * For example, phase 3 (PH_TRYCONNECT) counts as executing, while 0 and 5 do not.
	 */
	final boolean isExecuting(int phase){
		if (phase == PH_IDLE || phase == PH_CONNECTED) {
			Logger.d(TAG,"isExecuting =false");
			return false;
		}
		return true;
	}
	
	/**
	 * <h4>処理概要：P2P プロセス discoverPeers の結果, 失敗しても onFailure でログを出すのみで無視する</h4>
	 * 
	 */
	private final WifiP2pManager.ActionListener mDiscoverPeersListener = new WifiP2pManager.ActionListener() {
		public void onFailure(int reason) {
			Logger.d(TAG, "discoverPeers#onFailure(" + reason + ") ignored");
		}

		public void onSuccess() {
			Logger.d(TAG, "discoverPeers#onSuccess");
		}
	};

	/**
	 * <h4>処理概要：P2P プロセス requestPeersの結果PeerListを取得して、該当するを１つに絞り込む</h4>
	 * 
	 * onPeersAvailable がコールされる
	 * 
	 * ・見つかった場合、connect を実施する。
	 * ・見つからなかった場合、何もしない
	 * 
	 */
	final WifiP2pManager.PeerListListener mRequestPeersListener = new WifiP2pManager.PeerListListener() {
		/**
		 * 
		 * <h4>処理概要：デバイス名がSSIDと一致するデバイスを探す</h4>
		 */
		private WifiP2pDevice findSSID(Collection<WifiP2pDevice> deviceList, String SSID) {
			// Returns the first peer whose device name equals the SSID exactly; a null or empty
			// list or a null SSID gives null.
			if (deviceList != null && SSID != null && deviceList.size() > 0) {
				Iterator<WifiP2pDevice> itrDevice = deviceList.iterator();
				while (itrDevice.hasNext()) {
					WifiP2pDevice device = itrDevice.next();
					if (SSID != null && SSID.equals(device.deviceName))
						return device;
				}
			}
			return null;
		}

		@Override
		public void onPeersAvailable(WifiP2pDeviceList peers) {
			Logger.d(TAG, "requestPeers#onPeersAvailable(");
			if (peers != null) {
				// A peer list that arrives after a connect attempt has started is dropped, which
				// prevents a second connect.
				if (mPhase >= PH_TRYCONNECT)
					return;
				String SSID = mArgsTargertSSID;

				WifiP2pDevice findDevice = findSSID(peers.getDeviceList(), SSID);

				Logger.d(TAG, "findSSID(" + SSID + ") >> " + ((findDevice != null) ? "found" : "notfound"));

				// With no match the phase stays at PH_REQUESTPEERS, so the next peers broadcast
				// tries again.
				if (findDevice == null) {
					return;
				} else {
					// 見つかった
					if (true) {
						WifiP2pConfig config = new WifiP2pConfig();
						config.deviceAddress = findDevice.deviceAddress;
						// Push-button WPS, so no PIN is exchanged.
						config.wps.setup = WpsInfo.PBC;
						Logger.d(TAG, "connect");

						// The phase is set before connect so that peer lists arriving meanwhile
						// return early.
						mPhase = PH_TRYCONNECT;
						if (mManager != null) {
							mManager.connect(mChannel, config, mConnectListener);
						}
					}
				}
			}
		}
	};

	/**
	 * 
	 * <h4>処理概要：P2P プロセス connect の結果</h4>
	 * 
	 * onFailure がコールされる。
	 * ・connect できなかった場合、接続しない。disapatchする
	 * 
	 */
	final WifiP2pManager.ActionListener mConnectListener = new WifiP2pManager.ActionListener() {
		@Override
		public void onFailure(int reason) {
			Logger.d(TAG, "connect#onFailure(" + reason);
			// Back to idle so that further broadcasts are ignored; the platform's failure reason
			// becomes resultCode under RC_ERR_CONNECT.
			mPhase = PH_IDLE;
			dispatchListener(RC_ERR_CONNECT, reason);
		}

		@Override
		public void onSuccess() {
			// Success only means the request was accepted; the actual link is reported by a
			// connection-changed broadcast.
			Logger.d(TAG, "connect#onSuccess");
		}
	};

	/**
	 * 
	 * <h4>処理概要：P2P プロセス requestConnectionInfo の結果</h4>
	 * 
	 * requestConnectionInfo できた。dispatchする
	 * 
	 */
	final WifiP2pManager.ConnectionInfoListener mConnectionInfoListener = new WifiP2pManager.ConnectionInfoListener() {
		@Override
		public void onConnectionInfoAvailable(WifiP2pInfo info) {
			Logger.d(TAG, "requestConnectionInfo#onConnectionInfoAvailable(" + info.toString());
			// Without a group owner address no result is sent and the phase stays at
			// PH_REQUESTCONNECTINFO, so another connected broadcast can ask again.
			if (info.groupOwnerAddress == null) {
				return;
			}
			mPhase = PH_CONNECTED;
			// The WifiP2pInfo is passed as resultData so the caller gets the owner address.
			dispatchListener(RC_SUCCESS, RC_SUCCESS, info);
		}
	};

	private void execDiscoverPeers() {
		Logger.d(TAG, "discoverPeers");
		// Without a manager or channel, the failure is reported at once with RC_ERR_DISCOVER_PEERS
		// as both codes.
		if (mManager == null || mChannel == null) {
			dispatchListener(RC_ERR_DISCOVER_PEERS, RC_ERR_DISCOVER_PEERS);
			return;
		}
		mPhase = PH_DISCOVERPEERS;
		// Discovery failures are only logged; progress then depends on peer broadcasts.
		mManager.discoverPeers(mChannel, mDiscoverPeersListener);
	}

	/**
	 * ファイル共有WifiDirectで指定のデバイスに接続する処理
	 * @param targertSSID 接続先デバイス名（SSID）
	 * @param listener コールバックリスナ
	 */
	public void connect(String targertSSID, WDCActionListener listener) {
		// A new call replaces the earlier target and listener; the earlier listener is not called.
		mArgsTargertSSID = targertSSID;
		mArgsWDCActionListener = listener;

		execDiscoverPeers();
	}

	/**
	 * 
	 * <h4>処理概要：P2P プロセス 強制終了処理：レシーバ解除→グループ削除→cancelConnect</h4>
	 * 
	 * 呼び出し元から強制的にP2P処理を終了するとき呼び出す。
	 * 
	 */
	public void shutdown() {
		Logger.d(TAG, "shutdown");
		// The listener is cleared first so that nothing reaches the caller after shutdown.
		mArgsWDCActionListener = null;
		if (mContext != null && mBroadcastReceiver != null && mManager != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
			// Group removal and connect cancellation happen only once a connect has been
			// attempted.
			if (mPhase >= PH_TRYCONNECT && mManager != null) {
				mManager.removeGroup(mChannel, null);
				mManager.cancelConnect(mChannel, null);
			}
		}
	}

	public void cancelConnect(WifiP2pManager.ActionListener listener) {
		if (mManager == null || mChannel == null)
			return;
		Logger.d(TAG, "cancelConnect");
		// Resetting to idle makes in-flight broadcasts stop driving the connect flow.
		mPhase = PH_IDLE;

		mManager.cancelConnect(mChannel, listener);
	}

	public void cancelConnect() {
		if (mManager == null || mChannel == null)
			return;

		Logger.d(TAG, "cancelConnect");
		mPhase = PH_IDLE;

		mManager.cancelConnect(mChannel, new WifiP2pManager.ActionListener() {
			@Override
			public void onFailure(int reason) {
				Logger.d(TAG, "cancelConnect#cancelConnect(" + reason);
			}

			@Override
			public void onSuccess() {
				Logger.d(TAG, "cancelConnect#onSuccess");
			}
		});
	}

	/**
	 * Like the other public wrappers, this does nothing and calls no callback when the manager or
	 * channel is missing.
	 */
	public void createGroup(WifiP2pManager.ActionListener listener) {
		if (mManager == null || mChannel == null)
			return;

		mManager.createGroup(mChannel, listener);
	}

	public void removeGroup(WifiP2pManager.ActionListener listener) {
		if (mManager == null || mChannel == null)
			return;

		mManager.removeGroup(mChannel, listener);
	}
	
	private void removeGroup() {
		if (mManager == null || mChannel == null)
			return;

		Logger.d(TAG, "removeGroup");
		// Resets the phase like cancelConnect; the outcome is only logged.
		mPhase = PH_IDLE;

		mManager.removeGroup(mChannel, new WifiP2pManager.ActionListener() {
			@Override
			public void onFailure(int reason) {
				Logger.d(TAG, "removeGroup#onFailure(" + reason);
			}

			@Override
			public void onSuccess() {
				Logger.d(TAG, "removeGroup#onSuccess");
			}
		});
	}

	/**
	 * Answers at once from the cached device, otherwise stores the listener, replacing any earlier
	 * one, for the next this-device broadcast. isGroupOwner is updated only on the immediate path.
	 */
	public void requestDeviceInfo(WDDeviceListener deviceListener) {
		Logger.d(TAG, "requestDeviceInfo() now=" + ((mCurDevice != null)? mCurDevice.toString():"(null)"));
		synchronized (this) {
			if (mCurDevice != null) {
				deviceListener.onWifiP2pDevice(mCurDevice);
				isGroupOwner = mCurDevice.isGroupOwner();
			} else {
				mCurDeviceListener = deviceListener;
			}
		}
	}

	/**
	 * Value captured by the last immediate requestDeviceInfo answer; false until one happens.
	 */
	boolean isWiFiDirectGroupOwner() {
		return isGroupOwner;
	}

	/**
	 * Pass-through that leaves mPhase untouched, unlike the internal request in the receiver.
	 */
	public void requestConnectionInfo(WifiP2pManager.ConnectionInfoListener infoListener) {
		if (mManager == null || mChannel == null)
			return;

		mManager.requestConnectionInfo(mChannel, infoListener);
	}

	public void requestGroupInfo(WifiP2pManager.GroupInfoListener infoListener) {
		if (mManager == null || mChannel == null)
			return;

		mManager.requestGroupInfo(mChannel, infoListener);
	}
}
