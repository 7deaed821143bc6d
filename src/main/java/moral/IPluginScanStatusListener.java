package moral;

/**
 * スキャンのステータス変化を通知するリスナー
 */
interface IPluginScanStatusListener extends IStatusListener {

	/**
	 * スキャンによりファイルが保存された場合に通知される。
	 * 
	 * @param jobId
	 *            ジョブID
	 * @param path
	 *            ファイルパス
	 * @param name
	 *            ファイルネーム(拡張子抜き)
	 */
	void onFileStored(int jobId, String path, String name);
}
