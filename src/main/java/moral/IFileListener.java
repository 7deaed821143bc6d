package moral;

import java.util.List;

/**
 * スキャン済み原稿ファイルの保存に成功あるいは失敗したことを通知するリスナー
 * 
 */
public interface IFileListener {

	/**
	 * スキャン済み原稿ファイルの保存に成功したことを表す。<br>
	 * 本メソッドは保存をリクエストしたファイル形式の原稿ファイル1つにつき1度コールバックされる。
	 * 契約プランにより原稿のファイル数の上限は異なる。<br>
	 * 本メソッドは{@link IDocument#retrieveFile retrieveFile()}
	 * により呼び出されたすべての原稿ファイルの取得が終了した時点でコールバックされる。
	 * 
	 * @param documentNumber
	 *            対象となったスキャン済み原稿の識別名
	 * @param fileSize
	 *            ファイルサイズ [bit]
	 * @param fileFolderPath
	 *            ファイル選択パス（絶対パス）
	 * @param fileNames
	 *            ファイル名リストの配列
	 * @param retry
	 *            ファイル取得非同期リクエスト実行の継続失敗
	 */
	void onFileStored(int documentNumber, int fileSize, String fileFolderPath,
			List fileNames, boolean retry);

	/**
	 * スキャン済み原稿ファイルの保存に失敗したことを表す。<br>
	 * 本メソッドは、ログインエラー、不明のHttpエラーでコールバックされる。
	 * 
	 * @param documentNumber
	 *            対象となったスキャン済み原稿のID
	 * @param message
	 *            事象の詳細
	 */
	void onFailed(int documentNumber, String message);
}
