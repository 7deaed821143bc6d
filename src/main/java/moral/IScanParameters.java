package moral;

/**
 * スキャンパラメータを設定する。 IParameters#validate()をコールして、設定したパラメータが 正しい整合性があること確認してから{@link IScanner#scan(IScanParameters, IScanStatusListener)}をコールする。
 *
 */
public interface IScanParameters extends IParameters {
	/** スキャン方向のパラメータキー */
	String KEY_SCAN_DIRECTION = "ScanDirection";
	/** 原稿濃度のパラメータキー */
	String KEY_DARKNESS = "Darkness";
	/** スキャンサイズのパラメータキー */
	String KEY_SCAN_SIZE = "ScanSize";
	/** 出力サイズのパラメータキー */
	String KEY_OUTPUT_SIZE = "OutputSize";
	/** 出力方向のパラメータキー */
	String KEY_OUTPUT_DIRECTION = "OutputDirection";
	/** 倍率のパラメータキー */
	String KEY_MAGNIFICATION = "Magnification";
	/** FS押しの倍率のパラメータキー */
	String KEY_MAGNIFICATION_FS = "MagnificationFS";
	/** スローフィードの倍率のパラメータキー */
	String KEY_MAGNIFICATION_SS = "MagnificationSS";
	/** 自動天地のパラメータキー */
	String KEY_AUTO_UPRIGHT = "AutoUpright";
	/** のドキュメント名のパラメータキー */
	String KEY_DOCUMENT_NAME = "DocumentName";
	/** 白紙除去のパラメータキー */
	String KEY_BLANK_IMAGE_ELIMINATION = "BlankImageElimination";
	/** 中央消しのパラメータキー */
	String KEY_CENTER_ERASE = "CenterErase";
	/** メールボックス番号のパラメータキー */
	String KEY_MAILBOX_NUMBER = "MailboxNumber";
	/** メールボックスパスワードのパラメータキー */
	String KEY_MAILBOX_PASSWORD = "MailboxPassword";
	/** サーバアドレスのパラメータキー */
	String KEY_FILE_SERVER_ADDRESS = "FileServerAddress";
	/** サーバユーザIDのパラメータキー */
	String KEY_FILE_SERVER_USER_ID = "FileServerUserID";
	/** サーバパスワードのパラメータキー */
	String KEY_FILE_SERVER_PASSWORD = "FileServerPassword";
	/** サーバドメイン名のパラメータキー */
	String KEY_FILE_SERVER_DOMAIN_NAME = "FileServerDomainName";
	/** サーバポート番号のパラメータキー */
	String KEY_FILE_SERVER_PORT_NUMBER = "FileServerPortNumber";
	/** ファイルの保存パスキー */
	String KEY_FILE_STORAGE_PATH = "FileStoragePath";
	/** Emailの件名のキー */
	String KEY_EMAIL_SUBJECT = "EmailSubject";
	/** Emailのコメントのキー */
	String KEY_EMAIL_COMMENT = "EmailComment";
	/** TO Emailのキー */
	String KEY_EMAIL_ADDRESS_TO = "EmailAddressTo";
	/** CC Emailのキー */
	String KEY_EMAIL_ADDRESS_CC = "EmailAddressCC";
	/** BCC Emailのキー */
	String KEY_EMAIL_ADDRESS_BCC = "EmailAddressBCC";

	/**
	 * 濃度を設定する。範囲は{@link Scanner#capability()
	 * Scanner.capability()}で得る。
	 * 
	 * @param value
	 *            濃度
	 * @return 設定結果
	 */
	IParameters.ESettingResult setDarkness(int value);

	/**
	 * スキャン方向を設定する。
	 * 
	 * @param scanDirection
	 *            スキャン方向
	 * @return 設定結果
	 */
	IParameters.ESettingResult setScanDirection(String scanDirection);

	/**
	 * スキャンサイズを設定する。 <br>
	 * 
	 * @param size
	 *            サイズ
	 * @param direction
	 *            スキャン方向
	 * @return 設定結果
	 */
	IParameters.ESettingResult setScanSizeAndDirection(String size, String direction);

	/**
	 * スキャンサイズを設定する。
	 * 
	 * @param scanSize
	 *            スキャンサイズ
	 * @return 設定結果
	 */
	IParameters.ESettingResult setScanSize(String scanSize);

	/**
	 * 出力サイズと出力方向を設定する。<br>
	 * 
	 * @param outputSize
	 *            出力サイズ
	 * @param outputDirection
	 *            出力方向
	 * @return 設定結果
	 */
	IParameters.ESettingResult setOutputSizeAndDirection(String outputSize,
			String outputDirection);

	/**
	 * 縦横比を維持して倍率を設定する。範囲は{@link Scanner#capability()
	 * Scanner.capability()}で得る。
	 * 
	 * @param value
	 *            倍率
	 * @return 設定結果
	 */
	IParameters.ESettingResult setMagnification(int value);

	/**
	 * 縦横の倍率を別々に設定する。範囲は{@link Scanner#capability()
	 * Scanner.capability()}で得る。
	 * 
	 * @param value1
	 *            倍率
	 * @param value2
	 *            倍率
	 * @return 設定結果
	 */
	IParameters.ESettingResult setMagnification(int value1, int value2);

	/**
	 * 自動天地補正を設定する。
	 * 
	 * @param right
	 *            自動天地補正を行うならtrue
	 * @return 設定結果
	 */
	IParameters.ESettingResult setAutoUpright(boolean right);

	/**
	 * 白紙除去画像を設定する。
	 * 
	 * @param value
	 *            白紙除去画像を行うならtrue
	 * @return 設定結果
	 */
	IParameters.ESettingResult setBlankImageElimination(boolean value);

	/**
	 * CenterErase機能を設定する。
	 * 
	 * @param value
	 *            機能設定値
	 * @return 設定結果
	 */
	IParameters.ESettingResult setCenterErase(boolean value);

	/**
	 * 文書名を設定する。
	 * 
	 * @param value
	 *            文書名
	 * @return 設定結果
	 */
	IParameters.ESettingResult setDocumentName(String value);

	/**
	 * メールボックス番号/パスワードの値を設定する。 番号域はCapabilityで指定した範囲内のみ可能。<br>
	 * 
	 * @return 設定結果
	 */
	IParameters.ESettingResult setMailbox(int number, String password);

	/**
	 * Eメールの件名を設定する。<br>
	 * 
	 * @param subject
	 *            件名
	 * @return 設定結果
	 */
	IParameters.ESettingResult setEMailSubject(String subject);

	/**
	 * Eメールのコメントを設定する。<br>
	 * 
	 * @param comment
	 *            コメント
	 * @return 設定結果
	 */
	IParameters.ESettingResult setEMailComment(String comment);

	/**
	 * Eメールアドレス
	 * 
	 * @param type
	 *            以下の何れかを指定すること。
	 *            {@link #KEY_EMAIL_ADDRESS_TO KEY_EMAIL_ADDRESS_TO},
	 *            {@link #KEY_EMAIL_ADDRESS_CC KEY_EMAIL_ADDRESS_CC}, {@link #KEY_EMAIL_ADDRESS_BCC KEY_EMAIL_ADDRESS_BCC}
	 * @param value
	 *            Emailアドレス
	 * @return 設定結果
	 */
	IParameters.ESettingResult addEMailAddress(String type, String value);

	/**
	 * Cc/Bccにすでに登録されているEメールアドレスを削除する。 ToE-mailのアドレスは最低でも1つ必要なため、
	 * ToE-mailアドレスは空文字を指定することはできない。TOE-mailアドレスを削除するには AddressListにNULLを設定する。<br>
	 * 
	 * @param type
	 *            以下の何れかを指定すること。 {@link #KEY_EMAIL_ADDRESS_CC KEY_EMAIL_ADDRESS_CC},
	 *            {@link #KEY_EMAIL_ADDRESS_BCC KEY_EMAIL_ADDRESS_BCC}
	 * @param value
	 *            Emailアドレス
	 */
	void removeEMailAddress(String type, String value);

	/** すべてのE-mailアドレスを削除する。 */
	void removeAllEMailAddresses();

	/**
	 * 入力デバイスを設定する。
	 * 
	 * @param inputDevice
	 *            入力デバイス
	 * @return 設定結果
	 */
	IParameters.ESettingResult setInputDevice(String inputDevice);

	/**
	 * プレックスを設定する。
	 * 
	 * @param plex
	 *            プレックス
	 * @return 設定結果
	 */
	IParameters.ESettingResult setPlex(String plex);

	/**
	 * ヘッドポジションを設定する。
	 * 
	 * @param headPosition
	 *            ヘッドポジション
	 * @return 設定結果
	 */
	IParameters.ESettingResult setHeadPosition(String headPosition);

	/**
	 * ファイルのフォーマットを設定する。<br>
	 * 
	 * @param format
	 *            ファイルフォーマット
	 * @return 設定結果
	 */
	IParameters.ESettingResult setFileFormat(String format);

	/**
	 * 画像モードを設定する。
	 * 
	 * @param imageMode
	 *            画像モード
	 * @return 設定結果
	 */
	IParameters.ESettingResult setImageMode(String imageMode);

	/**
	 * 解像度を設定する。
	 * 
	 * @param resolution
	 *            解像度
	 * @return 設定結果
	 */
	IParameters.ESettingResult setResolution(String resolution);

	/**
	 * カラーモードを設定する。
	 * 
	 * @param colorMode
	 *            カラーモード
	 * @return 設定結果
	 */
	IParameters.ESettingResult setColorMode(String colorMode);

	/**
	 * 圧縮レベルを設定する。
	 * 
	 * @param compressionLevel
	 *            圧縮レベル
	 * @return 設定結果
	 */
	IParameters.ESettingResult setCompressionLevel(String compressionLevel);

	/**
	 * 背景消去を設定する。
	 * 
	 * @param backgroundElimination
	 *            背景消去
	 * @return 設定結果
	 */
	IParameters.ESettingResult setBackgroundElimination(String backgroundElimination);

	/**
	 * OCR言語を設定する。<br>
	 * 
	 * @param language
	 *            OCR言語
	 * @return 設定結果
	 */
	IParameters.ESettingResult setOCRLanguage(String language);

	/**
	 * Eメールの送信方法を設定する。<br>
	 * 設定できる値: {@link Controller#Controller(String, String)}の現在のカテゴリにより異なる
	 * plain:システムがクライアントとしてメール送信 or php:メール配信サービスにてメール送信 <br>
	 * Eメールのステータスが以下の何れかの状態にに設定されている場合にのみ有効。
	 * 
	 * <ul>
	 * <li>{@link Device.Status#ReadyToTransferToServer}</li>
	 * </ul>
	 * @param transmissionMethod
	 *            送信方式
	 * @return 設定結果
	 */
	IParameters.ESettingResult setEMailTransmissionMethod(String transmissionMethod);

	/**
	 * スキャン画像の転送に用いるサーバのアドレスを設定する。 <end> Eメールのステータスが以下の何れかの状態にに設定されている場合にのみ有効。
	 * <ul>
	 * <li>{@link Device.Status#ReadyToTransferToServer}</li>
	 * </ul>
	 *
	 * @param fileServerAddress
	 *            サーバアドレス
	 * @return サーバアドレスの設定結果
	 */
	IParameters.ESettingResult setFileServerAddress(String fileServerAddress);

	/**
	 * スキャン画像の転送時の認証に用いるログインユーザIDを設定する。 <br>
	 * Eメールのステータスが以下の何れかの状態にに設定されている場合にのみ有効。
	 * <ul>
	 * <li>{@link Device.Status#ReadyToTransferToServer}</li>
	 * </ul>
	 * 
	 * @param fileServerUserID
	 *            ファイルサーバのユーザID
	 * @return ファイルサーバ　ユーザID　@設定結果
	 */
	IParameters.ESettingResult setFileServerUserID(String fileServerUserID);

	/**
	 * スキャン画像の転送時の認証に用いるログインパスワードを設定する。 <br>
	 * Eメールのステータスが以下の何れかの状態にに設定されている場合にのみ有効。
	 * <ul>
	 * <li>{@link Device.Status#ReadyToTransferToServer}</li>
	 * </ul>
	 * 
	 * @param fileServerPassword
	 *            ファイルサーバのパスワード
	 * @return ファイルサーバ　パスワード　@設定結果
	 */
	IParameters.ESettingResult setFileServerPassword(String fileServerPassword);

	/**
	 * Eメールのステータスが以下の何れかの状態にに設定されている場合にのみ有効。 <br>
	 * 
	 * <ul>
	 * <li>{@link Device.Status#ReadyToTransferToServer}</li>
	 * </ul>
	 * スキャン画像の転送時の認証に用いる対象の認証を設定する。
	 * 
	 * @param fileServerDomainName
	 *            ファイルサーバのドメイン名
	 * @return ファイルサーバ　ドメイン名　@設定結果
	 */
	IParameters.ESettingResult setFileServerDomainName(String fileServerDomainName);

	/**
	 * Eメールのステータスが以下の何れかの状態にに設定されている場合にのみ有効。 <br>
	 * 
	 * <ul>
	 * <li>{@link Device.Status#ReadyToTransferToServer}</li>
	 * </ul>
	 * スキャン画像の転送に使用するポートを設定する。（ＦＴＰ転送時のみ有効）ポート番号はＣＳＶ形式で指定する。<br>
	 * 
	 * @param fileServerPortNumber
	 *            ファイルサーバのポート番号
	 * @return ファイルサーバ　ポート番号　@設定結果
	 */
	IParameters.ESettingResult setFileServerPortNumber(int fileServerPortNumber);

	/**
	 * Eメールのステータスが以下の何れかの状態にに設定されている場合にのみ有効。 <br>
	 * 
	 * <ul>
	 * <li>{@link Device.Status#ReadyToTransferToServer}</li>
	 * </ul>
	 * スキャン画像の転送先を設定する。<br>
	 * flordePathに設定可能なパス文字列は、HTTP転送の場合は絶対パスのみ、FTP転送の場合は相対パスのみが利用できる。<br>
	 * 
	 * @param flordePath
	 *            ファイルサーバの保存パス
	 * @return ファイルサーバ パス @設定結果
	 */
	IParameters.ESettingResult setFileStoragePath(String flordePath);

	/**
	 * scanImageTransferProtocolの設定値を設定する。
	 *
	 */
	IParameters.ESettingResult setFileTransferProtocol(String protocol);
}
