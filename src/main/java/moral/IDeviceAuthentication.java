package moral;

/**
 * デバイスが認証を必要とするか否かを取得する
 */
public interface IDeviceAuthentication {
	/** 不明の場合の定数 */
	int REQUIRED_AUTHENTICATION_UNKNOWN = 0;
	/** 認証が必要な場合の定数 */
	int REQUIRED_AUTHENTICATION_KO = 2;
	/** 認証が必要なクライアントの場合の定数（ドメイン名の設定が必要） */
	int REQUIRED_AUTHENTICATION_KO_CO = 3;
	/** 認証が不要な場合の定数 */
	int REQUIRED_AUTHENTICATION_NONE = 1;

	/**
	 * ドメインネームが必要であるか否かを参照する。
	 * 
	 * @return 必要であればtrue、必要でないか状況が不明であればfalse
	 */
	boolean isCODomainNameRequired();

	/**
	 * 認証が必要であるか否かを参照する。
	 * 
	 * @return REQUIRED_AUTHENTICATION_** のいずれか
	 */
	int requiredAuthentication();

	/**
	 * デバイスの認証のためのユーザ名、パスワード、ドメイン名を設定する。 REQUIRED_AUTHENTICATION_KO_CO時はドメイン名もnullにしないこと。
	 * 
	 * @param userId
	 *            ユーザID
	 * @param password
	 *            パスワード
	 * @param domainName
	 *            ドメイン名
	 */
	void setOperator(String userId, String password, String domainName);
}
