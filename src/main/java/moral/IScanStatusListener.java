package moral;

/**
 * 1つのスキャナから取得されるステータスを受け取るリスナ、SDKクライアントが実装する
 * 
 */
public interface IScanStatusListener extends IStatusListener {
	/**
	 * ファイル保存が完了したことを表す。<br>
	 * 
	 * @param jobId
	 *            スキャンジョブID
	 * @param fileName
	 *            保存されたファイルの名前
	 */
	void onFileStored(int jobId, String fileName);
}
