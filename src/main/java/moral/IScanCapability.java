package moral;

/**
 * スキャナの能力を取得する。
 */
public interface IScanCapability extends ICapability {
	/**
	 * 設定可能な入力デバイスのリストを参照する。
	 */
	ISettableValues inputDevices();

	/**
	 * 設定可能なスキャン方向のリストを参照する。
	 */
	ISettableValues scanDirections();

	/**
	 * 設定可能な出力サイズのリストを参照する。
	 */
	ISettableValues outputSizes();

	/**
	 * 設定可能な出力方向のリストを参照する。
	 */
	ISettableValues outputDirections();

	/**
	 * 設定可能な原稿面のリストを参照する。
	 */
	ISettableValues plexes();

	/**
	 * 設定可能なヘッドポジションのリストを参照する。
	 */
	ISettableValues headPositions();

	/**
	 * 設定可能なファイル形式を参照する。
	 */
	ISettableValues fileFormats();

	/**
	 * 設定可能な画像モードのリストを参照する。
	 */
	ISettableValues imageModes();

	/**
	 * 設定可能な解像度のリストを参照する。
	 */
	ISettableValues resolutions();

	/**
	 * 設定可能なスキャンサイズのリストを参照する。
	 */
	ISettableValues scanSizes();

	/**
	 * 設定可能な濃度のリストを参照する。
	 */
	ISettableValues darkness();

	/**
	 * 設定可能な倍率のリストを参照する。
	 */
	ISettableValues magnification();

	/**
	 * 設定可能な高速スキャン番の倍率のリストを参照する。
	 */
	ISettableValues magnificationFS();

	/**
	 * 設定可能なスローフィード用の倍率のリストを参照する。
	 */
	ISettableValues magnificationSS();

	/**
	 * 設定可能なカラーモードのリストを参照する。
	 */
	ISettableValues colorModes();

	/**
	 * 設定可能な圧縮レベルのリストを参照する。
	 */
	ISettableValues compressionLevels();

	/**
	 * 設定可能な背景除去のリストを参照する。
	 */
	ISettableValues backgroundEliminations();

	/**
	 * 設定可能な中央消しのリストを参照する。
	 */
	ISettableValues centerErase();

	/**
	 * 設定可能な自動天地のリストを参照する。
	 */
	ISettableValues autoUprights();

	/**
	 * 設定可能な白紙原稿除去のリストを参照する。
	 */
	ISettableValues blankImageElimination();

	/**
	 * 文書名の設定可否を参照する。
	 */
	ISettableValues documentName();

	/**
	 * 設定可能なＯＣＲ解析の出力言語のリストを参照する。
	 */
	ISettableValues ocrLanguages();

	/**
	 * ｅメールアドレス（To, Cc, Bcc)の設定可否を参照する。
	 */
	ISettableValues eMailAddress();

	/**
	 * ｅメールの件名の設定可否を参照する
	 */
	ISettableValues eMailSubject();

	/**
	 * 設定可能なｅメールのコメントの設定可否を参照する
	 */
	ISettableValues eMailComment();

	/**
	 * 設定可能なｅメールの送信方法のリストを参照する。
	 */
	ISettableValues eMailTransmissionMethods();

	/**
	 * メールボックス番号の設定可否を参照する。
	 */
	ISettableValues mailboxNumber();

	/**
	 * メールボックスパスワードの設定可否を参照する。
	 */
	ISettableValues mailboxPassword();

	/**
	 * 設定可能なスキャン画像の転送に用いるサーバのアドレスの設定可否を参照する。
	 */
	ISettableValues fileServerAddress();

	/**
	 * 設定可能なスキャン画像の転送時の認証に用いるログインユーザIDの設定可否を参照する。
	 */
	ISettableValues fileServerUserID();

	/**
	 * 設定可能なスキャン画像の転送時の認証に用いるログインパスワードの設定可否を参照する。
	 */
	ISettableValues fileServerPassword();

	/**
	 * 設定可能なスキャン画像の転送時の認証に用いる対象の認証の設定可否を参照する。
	 */
	ISettableValues fileServerDomainName();

	/**
	 * 設定可能なスキャン画像の転送に使用するポートの設定可否を参照する。（ＦＴＰ転送時のみ有効）
	 */
	ISettableValues fileServerPortNumber();

	/**
	 * 設定可能なスキャン画像の転送先の設定可否を参照する
	 */
	ISettableValues fileStoragePath();

	/**
	 * 設定可能なスキャン画像のプロトコルの設定可否を参照する
	 */
	ISettableValues fileTransferProtocols();

	/**
	 * スキャンサイズが設定可能か否かを参照する。
	 * 
	 * @param format
	 *            ISettableValues.EType.ANY_STRINGでの入出力フォーマット
	 * @param parameter
	 *            スキャン方向
	 */
	boolean isScanSizeSettable(String format, String parameter);

	/**
	 * 設定可能な出力サイズが有効か否かを参照する。
	 * 
	 * @param string
	 *            ISettableValues.EType.ANY_STRINGでの入出力フォーマット
	 * @param parameter
	 *            出力サイズ
	 */
	boolean isOutputSizeSettable(String string, String parameter);
}
