package moral;

/**
 * パラメータからモデル名を特定して作成されたScannerインスタンスを通知するリスナ
 * 
 */
public interface IScannerListener {

	/**
	 * パラメータからモデル名を特定して作成されたScannerインスタンスを通知する。
	 * 
	 * @param scanner
	 *            IScanner
	 */
	void onScanner(IScanner scanner);

	/**
	 * スキャナが見つからないことを通知する。
	 * 
	 * @param message
	 *            事象の詳細
	 */
	void onScannerFailed(String message);
}
