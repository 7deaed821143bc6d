package moral;

/**
 * モデル名に対応したパラメータや機能のCapabilityを知るI/F
 * 
 */
public interface IScanner {

	/**
	 * 対応モデル名を返す。
	 * 
	 * @return モデル名
	 */
	String modelName();

	/**
	 * サービス名を返す。
	 * 
	 * @return サービス名
	 */
	String serviceName();

	/**
	 * 製造元を返す。
	 * 
	 * @return 製造元
	 */
	String manufacturer();

	/**
	 * 取得したアドレスを返す。
	 * 
	 * @return アドレス
	 */
	String address();

	/**
	 * スキャン機能のCapabilityを表すIScanCapabilityを取得する。
	 * 
	 * @return IScanCapability スキャン機能のCapabilityを表すIScanCapability
	 */
	IScanCapability capability();

	/**
	 * デバイス認証のCapabilityを表すIDeviceAuthenticationを取得する。
	 * 
	 * @return IDeviceAuthentication デバイス認証のCapabilityを表すIDeviceAuthentication
	 */
	IDeviceAuthentication deviceAuthentication();

	/**
	 * IScanParameters を作る。
	 * 
	 * @return IScanParameters
	 */
	IScanParameters createParameters();

	/**
	 * IScanParameters を設定したがってスキャンを実行する。
	 * 
	 * @param parameters
	 *            IScanParameters
	 * @param scanStatusListener
	 *            スキャンのステータスを受け取るリスナ IScanStatusListener
	 * @return スキャンのジョブID
	 */
	int scan(IScanParameters parameters,
			IScanStatusListener scanStatusListener);

	/**
	 * IScanParameters を設定したがってスキャンを実行する。
	 * 
	 * @param parameters
	 *            IScanParameters
	 * @param scanStatusListener
	 *            スキャンのステータスを受け取るリスナ IScanStatusListener
	 * @param timeOut
	 *            PostRequestが送信されてからのタイムアウト時間
	 * @return スキャンのジョブID
	 */
	int scan(IScanParameters parameters,
			IScanStatusListener scanStatusListener,
			long timeOut);

	/**
	 * スキャンをキャンセルする。
	 * 
	 * @param jobId
	 * @return スキャンをキャンセルしたことの成否
	 */
	boolean cancel(int jobId);
}
