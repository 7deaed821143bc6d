package moral;

/**
 * スキャナ削除準備が完了したことを受け取るリスナ
 */
interface IScannerReleasePreparationListener {

	/**
	 * スキャナ削除準備が完了したことを通知する。
	 * 
	 * @param scanner
	 *            削除されたスキャナ
	 */
	void onReleasePrepared(CAbstractScanner scanner);
}
