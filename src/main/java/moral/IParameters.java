package moral;

/**
 * パラメータインタフェース
 */
public interface IParameters {
	/**
	 * パラメータのセット結果を表す
	 */
	public enum ESettingResult {
		/** OK */
		OK,
		/** 不正なパラメータ */
		INVALID_PARAMETER,
		/** 不正な値 */
		INVALID_VALUE,
		/** 整合できない値 */
		CONFLICTED_VALUE
	}

	/**
	 * Booleanで指定可能なパラメータについてセットする
	 * 
	 * @param key
	 *            キー
	 * @param value
	 *            値
	 * @return 成功/失敗の結果
	 */
	ESettingResult setBooleanParameter(String key, boolean value);

	/**
	 * floatで指定可能なパラメータについてセットする
	 * 
	 * @param key
	 *            キー
	 * @param value
	 *            値
	 * @return 成功/失敗の結果
	 */
	ESettingResult setFloatParameter(String key, float value);

	/**
	 * intで指定可能なパラメータについてセットする
	 * 
	 * @param key
	 *            キー
	 * @param value
	 *            値
	 * @return 成功/失敗の結果
	 */
	ESettingResult setIntParameter(String key, int value);

	/**
	 * Stringで指定可能なパラメータについてセットする
	 * 
	 * @param key
	 *            キー
	 * @param value
	 *            値
	 * @return 成功/失敗の結果
	 */
	ESettingResult setStringParameter(String key, String value);

	/**
	 * 整合がとれていることを確認する。
	 * 
	 * @return 整合がとれているならtrue
	 */
	boolean validate();
}
