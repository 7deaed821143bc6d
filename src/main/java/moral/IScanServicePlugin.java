package moral;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

/**
 * スキャンサービスをインタフェース処理するPlugin
 */
interface IScanServicePlugin {
	/**
	 * スキャナーを取得する。
	 * 
	 * @param address
	 *            ip
	 * @param modelName
	 *            モデル名
	 * @param portNumber
	 *            ポート
	 * @param timeout
	 *            タイムアウト
	 * @param headerMessage
	 * @return IPluginScanner
	 */
	IPluginScanner getScanner(String address, String modelName, int portNumber,
			long timeout, StringBuffer headerMessage);

	/**
	 * スキャナーを取得する。
	 * 
	 * @param address
	 *            ip
	 * @param modelName
	 *            モデル名
	 * @param portNumber
	 *            ポート
	 * @param timeout
	 *            タイムアウト
	 * @param trustManager
	 *            サーバ証明書を確認するTrustManager
	 * @param hostnameVerifier
	 *            ホスト名を確認するHostnameVerifier
	 * @param headerMessage
	 * @return IPluginScanner
	 */
	IPluginScanner getScanner(String address, String modelName, int portNumber,
			long timeout, TrustManager trustManager,
			HostnameVerifier hostnameVerifier, StringBuffer headerMessage);
}
