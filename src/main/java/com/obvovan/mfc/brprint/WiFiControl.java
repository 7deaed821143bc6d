/*
 * Presents one Wi-Fi view to the printing code by combining a station-mode controller
 * (WifiManager) and a Wi-Fi Direct controller (WifiP2pManager), each with the same three queries
 * of WiFiControlInterface. startManager must run first: it stores the context, fetches the
 * WifiManager, then sets up the P2P channel and registers a broadcast receiver. From then on the
 * receiver keeps the Direct state, connection info and own-device data current and forwards each
 * change to registered IPeerEventListeners. The broadcast address query prefers Direct, then
 * local, then the limited broadcast address 255.255.255.255. The MAC query prefers local, then
 * Direct. shutdown unregisters the receiver.
 */
package com.obvovan.mfc.brprint;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Build;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class WiFiControl implements WiFiControlInterface {

	/**
	 * Log tag; also hardcoded as a literal in the Direct receiver's log lines.
	 */
	private static final String TAG = "WiFiControl";

	// struct const -------------------------------------------
	InetAddress BCASTADR_DEFAULT;

	// member -------------------------------------------
	private final WiFiLocalControl mWifiLocal = new WiFiLocalControl();// local
	/**
	 * Both controllers exist from construction but hold no system service until startManager runs.
	 */
	private final WiFiDirectControl mWifiDirect = new WiFiDirectControl();// direct

	private Context mC = null;

	/**
	 * コンストラクタ
	 */
	WiFiControl() {
		try {
			// A literal IPv4 string is parsed without a DNS lookup, so the catch is only a
			// formality; the field stays null only if parsing fails.
			BCASTADR_DEFAULT = InetAddress.getByName("255.255.255.255");
		} catch (UnknownHostException e) {
			BCASTADR_DEFAULT = null;
		}
	}

	/**
	 * Returns the broadcast of the first IPv4 entry only, because IPv6 has no broadcast. If that
	 * entry has a null broadcast, null is returned and the caller uses its default.
	 */
	@TargetApi(9)
	private static InetAddress getBroadcastAddressOverGINGERBREAD(NetworkInterface ifce) {
		for (InterfaceAddress ifAddr : ifce.getInterfaceAddresses()) {
			if (ifAddr.getAddress() instanceof Inet4Address) {
				return ifAddr.getBroadcast();
			}
		}
		return null;
	}

	/**
	 * InetAddressからブロードキャストアドレスを取得します。
	 * 取得できない場合はdefultAddressを使用します。
	 * InetAddressがnullの場合はdefultAddressを使用します。
	 * Android2.3(API9)未満ではdefultAddressを使用します。
	 * 
	 * @param addr
	 * @param defultAddress
	 * @return InetAddress
	 */
	static InetAddress getBroadcastAdress(InetAddress addr, InetAddress defultAddress) {
		if (addr == null) return defultAddress;

		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(addr);
			if (ni == null) {
				return defultAddress;
			}
			// getInterfaceAddresses exists only from API 9; NoSuchMethodError is also caught in
			// case the call is reached anyway.
			if (Build.VERSION.SDK_INT > 8) {
				InetAddress ret = getBroadcastAddressOverGINGERBREAD(ni);
				if (ret != null) {
					return ret;
				}
			}
		} catch (SocketException e) {
			// NOP
		} catch (NoSuchMethodError e) {
			// NOP
		}
		return defultAddress;
	}

	// WiFiControlInterface ---------------------------------------
	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.obvovan.mfc.brprint.WiFiControlInterface#getBroadcastAdress()
	 */
	@Override
	public InetAddress getBroadcastAdress() {
		InetAddress ret = null;
		try {

			// Direct is checked first, so a device that has P2P enabled uses the Direct address
			// even while also joined to a local network.
			if (mWifiDirect.isConnectedWifi()) {// wifi Direct
				ret = mWifiDirect.getBroadcastAdress();

			} else if (mWifiLocal.isConnectedWifi()) {// wifi
				ret = mWifiLocal.getBroadcastAdress();
			}
		} catch (UnknownHostException e) {
			// NOP
		}
		// Covers an UnknownHostException from the local path and a null result from either
		// controller.
		if (ret == null) {
			ret = BCASTADR_DEFAULT;
		}
		Logger.i(TAG, "getBroadcastAdress() ret=" + ret.toString());
		return ret;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.obvovan.mfc.brprint.WiFiControlInterface#getMacAddress()
	 */
	@Override
	public String getMacAddress() {
		// The order is the reverse of getBroadcastAdress: the local station MAC wins when both are
		// up.
		if (mWifiLocal.isConnectedWifi()) {
			return mWifiLocal.getMacAddress();
		} else if (mWifiDirect.isConnectedWifi()) {
			return mWifiDirect.getMacAddress();
		}
		return null;
	}

	// ================================================================

	public WiFiDirectControl getWifiDirect() {
		return mWifiDirect;
	}

	// ================================================================
	/**
	 * WIFI接続(Direct/local)されているかを取得します。
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isConnectedWifi() {
		// mC is set only by startManager, so this reports false instead of touching a local
		// controller that has no WifiManager yet.
		if (mC == null) return false;

		if (mWifiLocal.isConnectedWifi()) return true;
		else if (mWifiDirect.isConnectedWifi()) return true;

		return false;
	}

	// ================================================================

	/**
	 * WIFI local 用 Managaer
	 * 
	 * @return WiFiLocalControl
	 */
	public WiFiLocalControl getWifiLocal() {
		return mWifiLocal;
	}

	// ================================================================

	/**
	 * インスタンスを終了します。 <br>
	 * Direct のレシーバを登録解除します。<br>
	 * 
	 */
	public void shutdown() {
		// Only the Direct controller registers a receiver, so only it needs tearing down.
		mWifiDirect.shutdown();
	}

	/**
	 * WIFI 用Managerを開始します。
	 * 
	 * @param c
	 * @param listener
	 * @return boolean <br>
	 *         Direct の開始に成功したとき trueを返します。
	 */
	boolean startManager(Context c, WiFiDirectControl.StartManagerReadyListenr listener) {
		// The local controller is started regardless, so the return value reflects only Direct
		// startup.
		this.mC = c;
		mWifiLocal.startManager(c);
		return mWifiDirect.startManager(c, listener);
	}

	/**
	 * WIFI DIRECT API
	 */
	@TargetApi(14)
	public static class WiFiDirectControl implements WiFiControlInterface {

		private WifiP2pManager mManager = null;
		private Channel mChannel = null;
		private Context mContext = null;
		/**
		 * Set asynchronously by mConnectionInfoListener; cleared when P2P leaves the enabled state
		 * or the connection drops.
		 */
		WifiP2pInfo mP2pInfo = null;// 接続対象の情報
		/**
		 * Stays DISABLED until the first STATE_CHANGED broadcast arrives, so isConnectedWifi is
		 * false right after startManager.
		 */
		int mLatestState = WifiP2pManager.WIFI_P2P_STATE_DISABLED;
		WifiP2pDevice mP2pDevice = null;

		private ConnectionInfoListener mConnectionInfoListener = null;
		private boolean mReceiverRegistered = false;
		/**
		 * Static and shared by all instances; the static block below fills it once with the four
		 * P2P actions the receiver handles.
		 */
		private static final IntentFilter mIntentFilter = new IntentFilter();

		// 受信するWi-Fi P2Pのアクション
		static {
			mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
			mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
			mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
			mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		}
		/**
		 * Keeps mLatestState, mP2pInfo and mP2pDevice in sync with system broadcasts, then reports
		 * one event per handled action.
		 */
		private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				Logger.d("WiFiControl", "onReceive(" + action);
				
				WifiDirectPeerEvent e=null;
				if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
					// A missing extra is treated as disabled.
					mLatestState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED);
					if (mLatestState != android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
						// P2P 切断
						mP2pInfo = null;
					}
					e = WifiDirectPeerEvent.STATE_CHANGED;
				} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
					// P2P 接続
					NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
					if (networkInfo.isConnected()) {
						Logger.d("WiFiControl", "wifidirect networkInfo.isConnected()=true");
						// 接続されていれば常にInfoは更新する
						updateP2pInfo();
						e = WifiDirectPeerEvent.CONNECTION_SUCCESSED;
					} else {
						Logger.d("WiFiControl", "wifidirect networkInfo.isConnected()=false (no divices)");
						mP2pInfo = null;
						e=WifiDirectPeerEvent.CONNECTION_FAILED;
					}
				} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
					// THIS_DEVICE_CHANGED
					mP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

					e = WifiDirectPeerEvent.THIS_DEVICE_CHANGED;
				} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
					e = WifiDirectPeerEvent.PEERS_CHANGED;
				} else {
					// Unhandled actions notify no listener.
					return;
				}
				notifyPeerEvent(e);
			}
		};
		private List<IPeerEventListener> mListeners = new ArrayList<IPeerEventListener>();

		/**
		 * Calls listeners synchronously in registration order, on the thread that ran onReceive.
		 */
		final void notifyPeerEvent(WifiDirectPeerEvent e) {
			for (IPeerEventListener l : mListeners) {
				l.onPeerEventNotified(e);
			}
		}

		/**
		 * 接続情報(mP2pInfo)の更新を要求します。
		 */
		final void updateP2pInfo() {
			// Before a successful startManager this does nothing, and mP2pInfo stays unchanged.
			if (mManager != null && mChannel != null && mConnectionInfoListener != null) {
				mManager.requestConnectionInfo(mChannel, mConnectionInfoListener);
			}
		}

		public void addPeerEventListener(IPeerEventListener listener) {
			// Duplicates, judged by equals, are ignored, so each listener gets one call per event.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}

		/**
		 * This and the other plain wrappers need a successful startManager; mManager and mChannel
		 * are null before it. Results arrive through the ActionListener.
		 */
		public void cancelConnect(ActionListener listener) {
			mManager.cancelConnect(mChannel, listener);
		}

		public void clearPeerEventListener() {
			mListeners.clear();
		}

		public void connect(WifiP2pConfig config, ActionListener listener) {
			mManager.connect(mChannel, config, listener);
		}

		public void createGroup(ActionListener listener) {
			mManager.createGroup(mChannel, listener);
		}

		public void discoverPeers(ActionListener listener) {
			mManager.discoverPeers(mChannel, listener);
		}

		public WiFiDirectControl() {
			// WiFi Direct非対応Deviceではクラスが存在しないため、ここで参照して検出する
			try {
				// Creating this anonymous class is what loads ConnectionInfoListener; if the
				// platform lacks the class, NoClassDefFoundError leaves the field null and
				// startManager later returns false.
				mConnectionInfoListener = new ConnectionInfoListener() {
					@Override
					public void onConnectionInfoAvailable(WifiP2pInfo info) {
						mP2pInfo = info;
					}
				};

			} catch (NoClassDefFoundError e) {
				// NOP
			}
		}

		// / @{ WiFiControlInterface -----------------------------------
		@Override
		public InetAddress getBroadcastAdress() {

			// Example: as a client this returns the group owner's unicast address; as the owner it
			// returns the broadcast of the owner's own interface, or null if none is found,
			// because null is passed as the default.
			if (mLatestState != WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
				return null;
			}
			if (mP2pInfo == null) {
				return null;
			} else if (!mP2pInfo.isGroupOwner) {
				// Go ip
				return mP2pInfo.groupOwnerAddress;
			} else {
				// 自分がGOの場合はブロードキャストアドレス
				return WiFiControl.getBroadcastAdress(mP2pInfo.groupOwnerAddress, null);
			}
		}

		/**
		 * GroupOwnerアドレス(GO Address)を取得します。
		 * 
		 * @return InetAddress <br>
		 *         接続情報が無い場合はnullを返します。
		 */
		public InetAddress getGroupOwnerAddress() {
			// Unlike isGO, this ignores mLatestState.
			return (mP2pInfo != null) ? mP2pInfo.groupOwnerAddress : null;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see
		 * com.obvovan.mfc.brprint.WiFiControlInterface#getMacAddress()
		 */
		@Override
		public String getMacAddress() {
			return (mP2pDevice == null) ? null : mP2pDevice.deviceAddress;
		}

		public WifiP2pManager getManager() {
			return mManager;
		}

		public boolean isConnectedToPeer() {// CLIENT TO GO CONNECTED
			// True as soon as any connection info has been stored; mP2pInfo is cleared on disable
			// or disconnect, so it tracks the receiver's view.
			return (mP2pInfo != null);
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see
		 * com.obvovan.mfc.brprint.WiFiControlInterface#isConnectedWifi()
		 */
		@Override
		public boolean isConnectedWifi() {
			// True whenever P2P is enabled on the device, even with no group formed, which is
			// enough for WiFiControl to prefer Direct.
			return (mLatestState == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
		}

		/**
		 * GO (GroupOwner)か判定する。
		 * 
		 * @return boolean <br>
		 */
		public boolean isGO() {
			// False unless P2P is enabled and connection info says this device owns the group.
			return (mLatestState != WifiP2pManager.WIFI_P2P_STATE_ENABLED) ? false : ((mP2pInfo == null) ? false : mP2pInfo.isGroupOwner);
		}

		public void removeGroup(ActionListener listener) {
			mManager.removeGroup(mChannel, listener);
		}

		public void removePeerEventListener(IPeerEventListener listener) {
			// Removes only the first equal entry; add prevents there being more.
			if (mListeners.contains(listener)) {
				mListeners.remove(listener);
			}
		}

		/**
		 * A one-shot request used only as a readiness signal: the answered info is discarded, and
		 * mP2pInfo is not updated. A null listener makes startManager return false even though the
		 * receiver is already registered.
		 */
		private boolean requestConnectionInfo(final StartManagerReadyListenr listener) {
			if (mManager != null && listener != null) {
				mManager.requestConnectionInfo(mChannel, new ConnectionInfoListener() {
					@Override
					public void onConnectionInfoAvailable(WifiP2pInfo info) {
						listener.onStartManagerReady();
					}
				});
				return true;
			}
			return false;
		}

		public void requestConnectionInfo(ConnectionInfoListener listener) {
			mManager.requestConnectionInfo(mChannel, listener);
		}

		public void requestGroupInfo(GroupInfoListener listener) {
			mManager.requestGroupInfo(mChannel, listener);
		}

		public void requestPeers(PeerListListener listener) {
			mManager.requestPeers(mChannel, listener);
		}

		public WiFiDirectControl shutdown() {
			// The flag prevents unregistering twice or before registering, which the platform
			// rejects; returning this allows chaining.
			if (mContext != null && mReceiverRegistered) {
				mContext.unregisterReceiver(mBroadcastReceiver);
				mReceiverRegistered = false;
			}
			return this;
		}

		/**
		 * WIFI DIRECT用 <br>
		 * Direct の開始に成功したとき trueを返します。 <br> Direct用レシーバ登録する
		 * 
		 * @param c
		 * @param listener
		 * @return boolean
		 */
		public boolean startManager(Context c, StartManagerReadyListenr listener) {
			// The context is stored before the checks, so it stays set even when startup returns
			// false.
			this.mContext = c;
			if (mConnectionInfoListener == null) return false;

			mManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
			if (mManager == null) return false;

			// Callbacks for this channel run on the main looper; no ChannelListener is given.
			mChannel = mManager.initialize(mContext, mContext.getMainLooper(), null);

			// Broadcast Receiver登録
			mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
			mReceiverRegistered = true;
			return requestConnectionInfo(listener);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void stopPeerDiscovery(WifiP2pManager.ActionListener listener) {
			// Below API 16 this silently does nothing and the listener is never called.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mManager.stopPeerDiscovery(mChannel, listener);
			}
		}

		/**
		 * Receives every event from the broadcast receiver, on the receiver's thread.
		 */
		public interface IPeerEventListener {
			/**
			 * Peer変更があった場合に通知
			 * 
			 * @param e
			 */
			public void onPeerEventNotified(WifiDirectPeerEvent e);
		}

		/**
		 * Lisnet interface for start managers order method
		 * 
		 */
		public interface StartManagerReadyListenr extends java.util.EventListener {
			/**
			 * Called once, when the first connection info request made by startManager is
			 * answered.
			 */
			public void onStartManagerReady();
		}

		/**
		 * WifiDirect PEERのイベントタイプ
		 * 
		 */
		public enum WifiDirectPeerEvent {
			/**
			 * WifiDirectの状態が変化したときに通知(ON/OFF)
			 */
			STATE_CHANGED,
			/**
			 * PEERの変化があったときに通知
			 */
			PEERS_CHANGED,

			/**
			 * 接続時に失敗した場合に通知
			 */
			CONNECTION_FAILED,
			/**
			 * 接続時に正常に成功した場合に通知
			 */
			CONNECTION_SUCCESSED,
			/**
			 * デバイス(自分)に変化があった時。
			 */
			THIS_DEVICE_CHANGED

		}
	}

	/**
	 * ローカル接続用Controller
	 */
	public class WiFiLocalControl implements WiFiControlInterface {

		/**
		 * Null until startManager; every method below dereferences it, so they need that call
		 * first.
		 */
		private WifiManager _wifiManager = null;
		private Context mContext = null;

		public WiFiLocalControl() {
		}

		/**
		 * Returns a copy of the reversed bytes.
		 * 
		 * @param bytes
		 * @return
		 */
		private byte[] toReverse(byte[] bytes) {
			// Example: {1,2,3,4} becomes {4,3,2,1}; the input is not changed.
			byte[] ret = new byte[bytes.length];
			int i = bytes.length - 1;
			for (byte b : bytes) {
				ret[i--] = b;
			}
			return ret;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see
		 * com.obvovan.mfc.brprint.WiFiControlInterface#getBroadcastAdress()
		 */
		@Override
		public InetAddress getBroadcastAdress() throws UnknownHostException {

			byte[] b1 = toReverse(BigInteger.valueOf(_wifiManager.getDhcpInfo().ipAddress).toByteArray());
			InetAddress curip = InetAddress.getByAddress(b1);

			return WiFiControl.getBroadcastAdress(curip, WiFiControl.this.BCASTADR_DEFAULT);
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see
		 * com.obvovan.mfc.brprint.WiFiControlInterface#getMacAddress()
		 */
		@Override
		public String getMacAddress() {
			// getConnectionInfo may be null; this returns null then instead of throwing.
			WifiInfo info = _wifiManager.getConnectionInfo();
			return (info == null) ? null : info.getMacAddress();
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see
		 * com.obvovan.mfc.brprint.WiFiControlInterface#isConnectedWifi()
		 */
		@Override
		public boolean isConnectedWifi() {
			if (_wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
				return false;
			}
			WifiInfo info = _wifiManager.getConnectionInfo();
			// COMPLETED means association and authentication are done; it says nothing about
			// whether an IP address has been assigned yet.
			if (info.getSupplicantState() == SupplicantState.COMPLETED) {
				return true;
			}
			return false;
		}

		void startManager(Context mContext) {
			this.mContext = mContext;
			// The parameter shadows the field, so this.mContext refers to the stored copy.
			_wifiManager = (android.net.wifi.WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
		}
	}

}
