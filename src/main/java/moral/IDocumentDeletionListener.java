package moral;

/**
 * 原稿削除のリクエストを受けてスキャン済み原稿を削除したことを通知するリスナー
 * 
 */
public interface IDocumentDeletionListener {

	/**
	 * スキャン済み原稿ファイルの削除に成功したことを表す。
	 * 
	 * @param documentNumber
	 *            対象となったスキャン済み原稿のID
	 * @param status
	 *            ステータス
	 */
	void onDocumentDeleted(int documentNumber, int status);

	/**
	 * スキャン済み原稿ファイルの削除に失敗したことを表す。
	 * 
	 * @param documentNumber
	 *            対象となったスキャン済み原稿のID
	 * @param message
	 *            事象の詳細
	 */
	void onFailed(int documentNumber, String message);
}
