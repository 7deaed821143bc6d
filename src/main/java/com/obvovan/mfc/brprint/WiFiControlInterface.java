package com.obvovan.mfc.brprint;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Implemented by the combined, Direct and local controllers. Results may be null when no
 * connection information is held.
 */
public interface WiFiControlInterface {

	/**
	 * ブロードキャストアドレスを取得します。
	 * 
	 * @return InetAddress
	 * @throws UnknownHostException
	 */
	public abstract InetAddress getBroadcastAdress() throws UnknownHostException;

	/**
	 * Macアドレスを取得します。
	 * 
	 * @return String
	 */
	public abstract String getMacAddress();

	/**
	 * ネットワーク(Wifi)に接続されているかを取得します。
	 * 
	 * @return boolean
	 */
	public abstract boolean isConnectedWifi();

}
