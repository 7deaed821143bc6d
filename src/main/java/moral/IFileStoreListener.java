package moral;

/**
 * ファイル保存の結果を受け取るリスナ
 */
interface IFileStoreListener {
	/**
	 * ファイル保存に失敗したを通知する。
	 * 
	 * @param fileid
	 *            ファイルID
	 * @param path
	 *            失敗したファイル
	 * @param isRetryable
	 *            リトライ可能な状態の場合はTrue
	 */
	void onFileStoringFailed(String fileid, String path, boolean isRetryable);

	/**
	 * ファイル保存がすべて終了したことを通知する。
	 * <ul>
	 * <li>ファイルが分割されて保存された場合、このメソッドは分割されたすべてのファイルが保存された後に
	 * の最後のファイルの保存先をパラメータとして呼出される。</li>
	 * <li>指定スレッドエリアディレクトリにファイルが無い状態の場合は、ファイルなし出力を実施しない。
	 * <br>
	 * すなわち &quot;POSTFILE1001&quot;のみが送信され呼出される。
	 * </ul>
	 * 
	 * @param path
	 *            結果的にファイルが存在するパス, ファイルなし出力の場合はnull
	 */
	void onFileStoringCompleted(String path);

	/**
	 * ファイルが保存されたことを通知する。
	 * <br>
	 * <br>
	 * ファイル分割時は、分割されたファイルが保存される毎に呼び出される。
	 * 
	 * @param name
	 *            ファイル名
	 * @param path
	 *            1ファイルの保存先を指定すること
	 */
	void onFileStored(String name, String path);

	/**
	 * ファイル保存が中断されたことを通知する。
	 * 
	 * @param fileid
	 *            ファイルID
	 * @param path
	 *            中断されたファイル
	 */
	void onFileStoringAborted(String fileid, String path);
}
