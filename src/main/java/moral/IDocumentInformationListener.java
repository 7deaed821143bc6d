package moral;

/**
 * 原稿の詳細情報取得のリクエストを受けて、原稿の詳細情報が如何に処理されたかを通知するリスナー
 * 
 */
public interface IDocumentInformationListener {

	/**
	 * 原稿の詳細情報を取得したことを表す。
	 * 
	 * @param documentNumber
	 *            対象となったスキャン済み原稿のID
	 * @param fileSize
	 *            ファイルのサイズ(単位はbite)
	 */
	void onInformationReceived(int documentNumber, int fileSize);

	/**
	 * 原稿の詳細情報を取得に失敗したことを表す。
	 * 
	 * @param documentNumber
	 *            対象となったスキャン済み原稿のID
	 * @param message
	 *            事象の詳細
	 */
	void onFailed(int documentNumber, String message);
}
