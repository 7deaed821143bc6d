package moral;

import java.util.List;

/**
 * ファイル形式変換を実行する場合のパラメータを説明する
 */
public interface IFileFormatConversionParameters extends IParameters {
	/** 変換元ファイル格式 */
	String KEY_ORIGINAL_FILE_FORMAT = "OriginalFileFormat";
	/** 変換先ファイル格式 */
	String KEY_TARGET_FILE_FORMAT = "TargetFileFormat";
	/** 変換元ファイルが保存される場所 */
	String KEY_ORIGINAL_FILE_STORAGE_PATH = "OriginalFileStoragePath";
	/** 変換元ファイル名 */
	String KEY_ORIGINAL_FILE_NAMES = "OriginalFileNames";
	/** 変換先ファイルが保存される場所 */
	String KEY_FILE_STORAGE_PATH = "FileStoragePath";
	/** 変換元ファイルパス */
	String KEY_ORIGINAL_FILE_PATH = "OriginalFilePath";

	/**
	 * 変換元ファイル格式と変換先ファイル格式を設定する。
	 * 
	 * @param originalFormat
	 *            変換元ファイル格式
	 * @param targetFormat
	 *            変換先ファイル格式
	 * @return 設定結果
	 */
	ESettingResult setFileFormats(String originalFormat, String targetFormat);

	/**
	 * 変換後のファイルが保存される場所を設定する。
	 * 本メソッドは、convert メソッド（IFileFormatConverterクラス）をコールしたクライアント から見て権限及びパス存在の有効性を判断する。
	 * path はフルパス。<br>
	 * 
	 * @param path
	 *            絶対パスを指定する。
	 * @return 設定結果
	 */
	ESettingResult setFileStoragePath(String path);

	/**
	 * 変換元ファイルを指定する。
	 * path はフルパス。<br>
	 * 
	 * @param path
	 *            絶対パスを指定する。
	 * @return 設定結果
	 */
	ESettingResult setOriginalFilePath(String path);

	/**
	 * 変換元ファイルと変換先ファイルが保存される場所を設定する。
	 * 本メソッドは、convert メソッド（IFileFormatConverterクラス）をコールしたクライアント から見て権限及びパス存在の有効性を判断する。
	 * path はフルパス、fileNames はファイル名。
	 * 
	 * @param path
	 *            絶対パスを指定する。
	 * @param fileNames
	 *            ファイル名を指定する。
	 * @return 設定結果
	 */
	ESettingResult setOriginalFilePaths(String path, List fileNames);
}
