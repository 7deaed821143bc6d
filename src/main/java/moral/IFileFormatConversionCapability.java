package moral;

/**
 * ファイル変換機能のCapabilityを表す
 */
public interface IFileFormatConversionCapability extends ICapability {
	/**
	 * 対応する変換前のファイルフォーマットを返す。
	 * 
	 * @return 対応する変換前のファイルフォーマット
	 */
	ISettableValues originalFileFormats();

	/**
	 * 対応する変換後のファイルフォーマットを返す。
	 * 
	 * @return 対応する変換後のファイルフォーマット
	 */
	ISettableValues targetFileFormats();
}
