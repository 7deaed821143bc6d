package moral;

import java.util.List;
import java.util.Set;

/**
 * クライアントで保持しているスキャン済み原稿Ｉ／Ｆ
 * 
 */
public interface IDocument {

	/**
	 * スキャン済み原稿ファイルの保存先フォルダへの絶対パスを返す。
	 * 
	 * @return スキャン済み原稿ファイルの保存先フォルダへの絶対パス
	 */
	String fileStoragePath();

	/**
	 * クライアントで発番されたユニークな原稿の番号を返す。 取得メソッド {@link IClient#documents()
	 * IClient.documents()}
	 * の返り値から特定の原稿を特定するためにも用いられる。
	 * 
	 * @return IDocument
	 */
	int documentNumber();

	/**
	 * 原稿名を返す。無制限につけられる名前(ASCIIコード)ではない。
	 * 
	 * @return 原稿名、未定義の場合はnull
	 */
	String name();

	/**
	 * 原稿が属する文書内ページ枚数を返す。
	 * 
	 * @return ページ枚数
	 */
	int numberOfPages();

	/**
	 * 原稿になったコンテンツの表現方法の指定を返す。
	 * 
	 * @return Moralリファレンスガイドの「CONTENT_ORIGIN 原稿元」を参照のこと。 未定義の場合はnull
	 */
	String origin();

	/**
	 * 原稿にフルまたは空欄の定義がない場合の原稿の出力サイズを返す。
	 * 
	 * @return Moralリファレンスガイドの「CONTENT_OUTPUT_MEDIUM_SIZE 原稿サイズ」を参照のこと。
	 *         未定義の場合はnull
	 */
	String outputMediumSize();

	/**
	 * 原稿の色モードを返す。
	 * 
	 * @return Moralリファレンスガイドの「COLOR_COLOR_MODE 色モード」を参照のこと。 未定義の場合はnull
	 */
	String colorMode();

	/**
	 * 原稿の色深度を返す。
	 * 
	 * @return 色深度[bit/pixel]、未定義の場合は0
	 */
	int colorDepth();

	/**
	 * 原稿の対応解像度を返す。
	 * 
	 * @return Moralリファレンスガイドの「CONTENT_RESOLUTION 解像度」を参照のこと。 未定義の場合はnull
	 */
	String resolution();

	/**
	 * 原稿画像の対応圧縮形式を返す。
	 * 
	 * @return Moralリファレンスガイドの「COLOR_COMPRESSION 圧縮形式」を参照のこと。
	 *         未定義の場合はnull
	 */
	String compression();

	/**
	 * 原稿に含まれるコンテンツの色空間を返す。
	 * 
	 * @return Moralリファレンスガイドの「COLOR_COLOR_SPACE 色空間」を参照のこと。 未定義の場合はnull
	 */
	String colorSpace();

	/**
	 * 原稿に含まれるコンテンツが作成された時刻を返す。
	 * <p>
	 * CIMコンテナ作成時のシステム構成上、コンテンツの作成時刻を特定できない場合は、
	 * {@link ICIMContainer#createdTime()}と同じ値を返す。
	 * 
	 * @return YYYY-MM-DDThh:mm:ssTZD形式、未定義の場合にはnull
	 */
	String creationTime();

	/**
	 * 原稿ファイルのDOSファイル名リストを返す。 <br>
	 * 1ページが1ファイルだとは限らない。 <br>
	 * 
	 * @return string型のリスト
	 */
	List fileNames();

	/**
	 * サムネイルイメージファイル(jpeg)の絶対ファイルパスを取得する。
	 * 
	 * @return サムネイルファイルの絶対ファイルパス
	 */
	String thumbnailImagePath();

	/**
	 * 取得メソッド{@link IClient#documents() IClient.documents()}
	 * の返り値から特定の原稿を特定してクライアントから削除する。
	 * <p>
	 * プリントした原稿も同様の方法でクライアントから削除する。
	 * 
	 * @param listener
	 *            IDocumentDeletionListener
	 * @return 同期エラー情報 SyncService.ERROR_**
	 */
	int deleteOriginal(IDocumentDeletionListener listener);

	/**
	 * 原稿画像のファイル形式をリスト的に返す。
	 * 
	 * @return string型のリスト
	 */
	Set availableFileFormats();

	/**
	 * 原稿の詳細な情報を取得する。
	 * 
	 * @param fileFormat
	 *            詳細な情報を取得するコンテンツのファイル形式
	 * @param listener
	 *            IDocumentInformationListener
	 * @return 同期エラー情報 SyncService.ERROR_**
	 */
	int getDetailInformation(String fileFormat,
			IDocumentInformationListener listener);

	/**
	 * 原稿ファイルをクライアントに保存する。 <br>
	 * 複数パート（JPEGパート＆透かしパート）からなる原稿に本メソッドを呼び出した場合も、 <br>
	 * 1つに統合されたJPEGファイルが取得される。<br>
	 * 契約プランにより原稿のファイル数の上限は異なる。
	 * 
	 * @param fileFolderPath
	 *            指定した原稿のファイル選択パス（絶対パスを指定）
	 * @param fileFormat
	 *            指定した原稿のファイル形式（拡張子を指定) Moralリファレンスガイドの「CI
	 *            ファイル形式」を参照のこと。
	 * @param listener
	 *            IFileListener
	 * @return 同期エラー情報 SyncService.ERROR_**
	 */
	int retrieveFile(String fileFolderPath, String fileFormat, IFileListener listener);
}
