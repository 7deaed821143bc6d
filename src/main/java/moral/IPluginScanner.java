package moral;

/**
 * Scanner handle used inside plugins. Both scan overloads take a caller-supplied jobId, which is
 * then passed to cancel to name the job. The timeOut overload adds a time limit, and progress is
 * reported through IPluginScanStatusListener. The address, model name and manufacturer getters
 * describe which device the handle targets.
 */
interface IPluginScanner {

	/**
	 * Pluginの機能種別
	 *
	 */
	public enum EFunctionType {
		/** SCAN_TO_ONESELF: 自分自身にスキャン */
		SCAN_TO_ONESELF,
		/** SCAN_TO_MAILBOX: 文書ボックスにスキャン */
		SCAN_TO_MAILBOX,
		/** SCAN_TO_EMAIL: メールにスキャン */
		SCAN_TO_EMAIL,
		/** SCAN_TO_SERVER: サーバへスキャン */
		SCAN_TO_SERVER
	};

	/**
	 * スキャナの能力を取得する。
	 * 
	 * @return IScanCapability
	 */
	IScanCapability capability();

	/**
	 * スキャンを実行する。
	 * 
	 * @param scanParam
	 * @param scanStatusListener
	 *            スキャンのステータスを受け取るリスナ IStatusListener
	 * @param jobId
	 * @return スキャンを実行したことの成否
	 */
	boolean scan(int jobId, CScanParameters scanParam,
			IPluginScanStatusListener scanStatusListener);

	/**
	 * スキャンを実行する。
	 * 
	 * @param scanParam
	 * @param scanStatusListener
	 * @param jobId
	 * @param timeOut
	 * @return スキャンを実行したことの成否
	 */
	boolean scan(int jobId, CScanParameters scanParam,
			IPluginScanStatusListener scanStatusListener, long timeOut);

	/**
	 * スキャンをキャンセルする。
	 * 
	 * @param jobId
	 * @return スキャンをキャンセルしたことの成否
	 */
	boolean cancel(int jobId);

	/**
	 * デバイスの認証を要求するか否かを表すIDeviceAuthenticationクラスを返す。
	 * 
	 * @return 認証を要求するか否かを表すIDeviceAuthenticationクラス
	 */
	IDeviceAuthentication deviceAuthentication();

	/**
	 * 取得するモデル名を返す。
	 * 
	 * @return モデル名
	 */
	String modelName();

	/**
	 * スキャナ識別のためのアドレスを返す。
	 * 
	 * @return アドレス
	 */
	String address();

	/**
	 * Pluginの機能種別を返す。
	 * 
	 * @return Pluginの機能種別
	 */
	EFunctionType functionType();

	/**
	 * 製造元を返す。
	 * 
	 * @return 製造元
	 */
	String manufacturer();

	/**
	 * デバイス名を返す。
	 * 
	 * @return デバイス名
	 */
	String serviceName();
}
