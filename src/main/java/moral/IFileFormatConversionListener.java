package moral;

import java.util.List;

/**
 * ファイル変換結果を通知するリスナー
 */
public interface IFileFormatConversionListener {

	/**
	 * 　ファイル変換に失敗したことを表す。
	 * 
	 * @param conversionId
	 *            変換ID
	 * @param message
	 *            事象の詳細
	 */
	void onFailed(int conversionId, String message);

	/**
	 * ファイル変換に成功したことを表す。
	 * 
	 * @param conversionId
	 *            変換ID
	 * @param targetFileStoragePath
	 *            変換後のファイルが保存される場所
	 * @param newFileNames
	 *            変換後のファイル名
	 */
	void onFileConverted(int conversionId, String targetFileStoragePath,
			List newFileNames);
}
