/*
 * Finds scanners with WS-Discovery: it sends multicast probes on port 3702 over IPv4 and, when a
 * suitable interface exists, over IPv6. Each probe match is kept by device UUID, and a metadata
 * request is then sent over HTTP to an address taken from the match's XAddrs. When the metadata
 * arrives, a CDiscoveredDeviceInformation is built and reported to the listener once per UUID. A
 * non-null listener marks a running search: start sets it and clears both maps, stop clears it,
 * and callbacks that arrive while it is null are dropped. Starting and stopping the probers runs
 * on a single-thread executor while holding this object's lock.
 */
package moral;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * WSDで機器を検索する
 */
class CWSDeviceDiscovery
		implements
			CWSDProbeRequester$IMulticastProbeMatchListener,
			CWSDMetaDataRequester$IWSDMetaDataResponseListener,
			IDeviceDiscoveryPlugin {
	private final CWSDeviceDiscovery mThis = this;

	/** IPv4のマルチキャストのクライアント */
	private final CWSDProbeRequester mIpv4Prober = new CWSDProbeRequester();
	/** IPv6のマルチキャストのクライアント */
	private final CWSDProbeRequester mIpv6Prober = new CWSDProbeRequester();

	/**
	 * The same communicator is passed to the metadata requester, so every metadata request goes
	 * through it.
	 */
	private final CWSDHttpCommunicator mHttpCommunicator = new CWSDHttpCommunicator();
	/** メタデータ取得クライアント */
	private final CWSDMetaDataRequester mMetaDataRequester = new CWSDMetaDataRequester(mHttpCommunicator);

	/** 検索リスナー */
	private IPluginDeviceDiscoveryListener mListener = null;
	/** スレッドを構成するExecutorService */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/** HTTP通信のデフォルトタイムアウト */
	private final long DEFAULT_CONNECTION_TIMEOUT = 10;

	/** 検索中のスキャナから受信したProbeMatch(WSD)をデバイスUUIDをキーに保持するMap */
	private final Map mWsdMassageMap = new HashMap();
	/** 見つかった機器の情報をデバイスUUIDをキーに保持するMap */
	private final Map mDiscoveredDeviceInformationMap = new HashMap();
	/** IPv4のマルチキャストアドレス */
	private InetAddress mIpv4MulticastAddress = null;
	/** IPv6のマルチキャストアドレス */
	private InetAddress mIpv6MulticastAddress = null;
	/** WSDのポート */
	private final int PORT = 3702;

	/**
	 * コンストラクタ
	 */
	CWSDeviceDiscovery() {
		try {
			// This is the WS-Discovery IPv4 multicast group. If the lookup fails the field stays
			// null.
			// The system property "moral.wsd.multicast.address" points the probe at another address
			// (runs and tests use 127.0.0.1); IPv6 probing is then left out.
			mIpv4MulticastAddress = InetAddress.getByName(System.getProperty("moral.wsd.multicast.address", "239.255.255.250"));
		} catch (UnknownHostException e) {
			CLog.e(e.getMessage(), e);
		}
		// IPv6 is only set up when the property is unset and an interface qualifies; otherwise
		// mIpv6MulticastAddress stays null, and startMulticast and stopMulticast check for that.
		NetworkInterface ni = System.getProperty("moral.wsd.multicast.address") == null ? multicastNetworkInterface() : null;
		if (ni != null) {
			try {
				// The scope suffix ties the link-local group to one interface, e.g.
				// "FF02::C%wlan0".
				mIpv6MulticastAddress = InetAddress.getByName("FF02::C%"
						+ ni.getName());
			} catch (UnknownHostException e) {
				CLog.e(e.getMessage(), e);
			}
		}
		CLog.d("CWSDeviceDiscovery was created.");
	}

	/**
	 * マルチキャストを送受信してよいNetworkInterfaceを取得する
	 * @return マルチキャストを送受信可能なNetworkInterface
	 */
	private static NetworkInterface multicastNetworkInterface() {
		// wlan0 is tried before eth0, and the first one that is up, not loopback and supports
		// multicast is returned.
		final String[] names = new String[] { "wlan0", "eth0" };
		NetworkInterface r = null;
		for (String name : names) {
			try {
				r = NetworkInterface.getByName(name);
				if (r != null && (!r.isLoopback()) && r.isUp()
						&& r.supportsMulticast()) {
					return r;
				}
				// Resetting r means a rejected interface is never returned, so the result is null
				// when no name qualifies.
				r = null;
			} catch (SocketException e) {
				CLog.e(e.getMessage(), e);
			}
		}
		return r;
	}

	/**
	 * マルチキャストの送受信を開始する
	 */
	private void startMulticast() {
		// The single-thread executor runs start and stop tasks in the order they were queued, so a
		// stop queued after a start runs after it.
		mExecutor.execute(() -> {
			synchronized (mThis) {
				mIpv4Prober.startMulticast(mIpv4MulticastAddress, PORT, mThis);
				if (mIpv6MulticastAddress != null) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
						// nothing to do
					}
					mIpv6Prober.startMulticast(mIpv6MulticastAddress, PORT, mThis);
				}
			}
		});
	}

	/**
	 * マルチキャストの送受信をを停止する
	 */
	private void stopMulticast() {
		mExecutor.execute(() -> {
			synchronized (mThis) {
				mIpv4Prober.stopMulticast();
				if (mIpv6MulticastAddress != null) {
					mIpv6Prober.stopMulticast();
				}
				CLog.d("CWSDeviceDiscovery was stopped.");
			}
		});
	}

	@Override
	public void onMetaDataFailed(String reason) {
		CLog.w("get meta data failed: " + reason);
	}

	@Override
	public void onMetaDataResponse(CWSDMetaDataResponse response) {
		IPluginDeviceDiscoveryListener l;
		CDiscoveredDeviceInformation discoveredInfo = new CDiscoveredDeviceInformation();
		// The maps and listener are read under the lock, but the listener is copied to l and
		// called after the lock is released.
		synchronized (this) {
			if (mListener == null) {
				return;
			}
			// Metadata is only used when onProbeMatch has stored a match for the same UUID.
			CWSDProbeResponse msg = (CWSDProbeResponse) mWsdMassageMap.get(response
					.deviceUUID());
			if (msg == null) {
				CLog.e("Probe match message not found.");
				return;
			}
			if (mDiscoveredDeviceInformationMap.containsKey(response.deviceUUID())) {
				CLog.d("already found: " + response.deviceUUID() + " "
						+ response.modelName());
				return;
			}
			discoveredInfo.setFunctionID(CWSDPlugin.SCAN_FUNCTION_ID);
			InetAddress addr = null;
			// A link-local IPv6 sender is replaced by the host that extractOneFromList picks from
			// the XAddrs.
			if (msg.sourceAddress() instanceof Inet6Address
					&& msg.sourceAddress().isLinkLocalAddress()) {
				addr = CWSDURL.extractOneFromList(msg.xAddrs(), msg.sourceAddress()).host()
						.inetAddress();
			} else {
				addr = msg.sourceAddress();
			}
			if (addr instanceof Inet4Address) {
				discoveredInfo.setInet4Address(addr.getHostAddress());
			} else if (addr instanceof Inet6Address) {
				discoveredInfo.setInet6Address(addr.getHostAddress());
			} else {
				CLog.w("discoveredAddr is null.");
				return;
			}
			discoveredInfo.setManufacturer(response.manufacturer());
			discoveredInfo.setModelName(response.modelName());
			discoveredInfo.setPort(80);
			discoveredInfo.setServiceName(response.friendlyName());
			// Recording the UUID here stops a second onDeviceFound for the same device until the
			// next start clears the map.
			mDiscoveredDeviceInformationMap.put(response.deviceUUID(), discoveredInfo);
			l = mListener;
		}
		l.onDeviceFound(discoveredInfo);
	}

	@Override
	public synchronized void onProbeMatch(CWSDProbeResponse response) {
		CLog.v("onProbeMatch is called.");
		if (mListener == null) {
			return;
		}
		// The match is stored before the XAddrs check, so a device with no XAddrs is skipped for
		// the rest of this search.
		if (mWsdMassageMap.containsKey(response.deviceUUID())) {
			CLog.d("onProbeMatch : the device has already found: "
					+ response.deviceUUID() + " " + response.sourceAddress().toString());
			return; // 見つかっている
		}
		mWsdMassageMap.put(response.deviceUUID(), response);

		if (response.xAddrs().isEmpty()) {
			CLog.w("no valid XAddr.");
			return;
		}

		final CWSDURL url = CWSDURL.extractOneFromList(response.xAddrs(),
				response.sourceAddress());

		// The result comes back through onMetaDataResponse or onMetaDataFailed.
		mMetaDataRequester.send(response.deviceUUID(), url,
				DEFAULT_CONNECTION_TIMEOUT, this);
	}

	/**
	 * Returns false for a null listener or when a search is already running.
	 */
	public synchronized boolean start(IPluginDeviceDiscoveryListener listener) {
		if (listener == null) {
			CLog.e("listener is null");
			return false;
		}
		if (mListener != null) {
			CLog.e("CWSDeviceDiscovery was already started.");
			return false;
		}
		mListener = listener;
		mWsdMassageMap.clear();
		mDiscoveredDeviceInformationMap.clear();
		startMulticast();
		CLog.d("CWSDeviceDiscovery has started.");
		return true;
	}

	public synchronized void stop() {
		if (mListener == null) {
			CLog.i("CWSDeviceDiscovery was already stopped.");
			return;
		}
		// Once the listener is null, probe and metadata callbacks return early; the probers are
		// stopped later on the executor.
		mListener = null;
		stopMulticast();
	}
}
