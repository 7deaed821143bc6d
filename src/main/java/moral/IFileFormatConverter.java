package moral;

/**
 * スキャン済みファイルのファイル変換サービスを提供するI/F
 * 
 */
public interface IFileFormatConverter {
	/**
	 * IFileFormatConversionParametersをつくる。
	 * 
	 * @return IFileFormatConversionParameters
	 */
	IFileFormatConversionParameters createParameters();

	/**
	 * IFileFormatConversionParameters を設定したがって、ファイル変換を実行する。
	 * 
	 * @param conversionParameter
	 *            IFileFormatConversionParameters
	 * 
	 * @param listener
	 *            IFileFormatConversionListener
	 * @return IFileFormatConversionParameters を設定したがってファイル変換
	 */
	int convert(IFileFormatConversionParameters conversionParameter,
			IFileFormatConversionListener listener);

	/**
	 * ファイル変換のCapabilityを表すIFileFormatConversionCapabilityを取得する
	 * 
	 * @return IFileFormatConversionCapability ファイル変換のCapabilityを表すIFileFormatConversionCapability
	 */
	IFileFormatConversionCapability capability();
}
