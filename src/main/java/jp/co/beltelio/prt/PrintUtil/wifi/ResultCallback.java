package jp.co.beltelio.prt.PrintUtil.wifi;

/**
 * Receives the outcome of a connect attempt; the codes match those produced by
 * WifiException.toCode.
 */
public interface ResultCallback {
	/**
	 * コールバック関数
	 * @param resultCode	0:接続成功
	 * 						1:接続先が不正
	 * 						2:接続先が見つからない
	 * 						3:接続先の登録でエラー
	 * 						4:接続失敗
	 *                      10:WiFi無効
	 *                      11:Location Permission無効
	 *                      12:Location Service無効
	 * 						-1:キャンセル
	 * @param destAddr 接続時に指定された接続先アドレス、未指定の場合はゲートウェイアドレス
	 */
	void onResult(int resultCode, String destAddr);
}
