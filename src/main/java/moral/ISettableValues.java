package moral;

/**
 * スキャナ能力パラメータのユーザ入力を検証するI/F
 */
public interface ISettableValues {
	/**
	 * 値のタイプ
	 */
	public enum EType {
		/** 整数の連続値 */
		CONTINUOUS_INTEGER(0),
		/** 実数の連続値 */
		CONTINUOUS_FLOAT(1),
		/** 文字列の非連続値 */
		DISCONTINUOUS_STRING(2),
		/** 真偽値 */
		BOOLEAN(3),
		/** 文字列の連続値 */
		ANY_STRING(4);
		/**
		 * Fixed numeric code per type, set in the constructor and independent of ordinal().
		 * Reordering or inserting constants therefore keeps the existing codes, e.g. ANY_STRING
		 * stays 4.
		 */
		private final int mIntValue;

		private EType(int intValue) {
			mIntValue = intValue;
		}

		int intValue() {
			return mIntValue;
		}

		/**
		 * Maps a numeric code back to its type by a linear scan over values(). A code with no
		 * matching constant, such as 5 or -1, yields null rather than an exception, so callers
		 * must check the result before use.
		 */
		static EType valueOf(int intValue) {
			final EType[] values = values();
			for (EType value : values) {
				if (value.intValue() == intValue) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * パラメータ名を取得する。
	 * 
	 * @return パラメータ名
	 */
	String name();

	/**
	 * パラメータ値のタイプを取得する。
	 * 
	 * @return パラメータ値のタイプ
	 */
	EType type();

	/**
	 * 指定の文字列値を有効とするか否かを参照する。 {@link #type()} メソッドがtrue、falseを返却した場合は引数によらずtrueを返却する。
	 * 
	 * @param value
	 *            指定の文字列値
	 * @return 有効とするならtrue、でなければfalse
	 */
	boolean contains(String value);

	/**
	 * 指定の真偽値を有効とするか否かを参照する。
	 * 
	 * @param value
	 *            指定の真偽値
	 * @return 有効とするならtrue、でなければfalse
	 */
	boolean contains(boolean value);

	/**
	 * 入出力フォーマット or 指定値が有効か否かを参照する。 {@link #type()} メソッドがEType.ANY_STRING の場合に参照する。
	 * 
	 * @param value
	 *            入出力フォーマットのstring値
	 * @return 有効とするならtrue、でなければfalse
	 */
	boolean isSettable(String value);

	/**
	 * スキャンできる最大の連続整数値を取得する。 {@link #type()} メソッドがEType.CONTINUOUS_INTEGER を返却する場合に参照する。
	 * 
	 * @return 最大の連続整数値、この値を返値とし{@link #type()}とEType.CONTINUOUS_INTEGER は同じ意味
	 */
	int maximumIntValue();

	/**
	 * スキャンできる最小の連続整数値を取得する。 {@link #type()} メソッドがEType.CONTINUOUS_INTEGER を返却する場合に参照する。
	 * 
	 * @return 最小の連続整数値、この値を返値とし{@link #type()}とEType.CONTINUOUS_INTEGER は同じ意味
	 */
	int minimumIntValue();

	/**
	 * スキャンできる最大の連続実数値を取得する。 {@link #type()} メソッドがEType.CONTINUOUS_FLOAT の場合に参照する。
	 * 
	 * @return 最大の連続実数値、この値を返値とし{@link #type()}とEType.CONTINUOUS_FLOAT は同じ意味
	 */
	float maximumFloatValue();

	/**
	 * スキャンできる最小の連続実数値を取得する。 {@link #type()} メソッドがEType.CONTINUOUS_FLOAT の場合に参照する。
	 * 
	 * @return 最小の連続実数値、この値を返値とし{@link #type()}とEType.CONTINUOUS_FLOAT は同じ意味
	 */
	float minimumFloatValue();

	/**
	 * スキャンできる非連続のキーの数を取得する。 {@link #type()} メソッドがEType.DISCONTINUOUS_STRING を返却する場合は常に正の値が返る 。
	 * 
	 * @return 非連続のキーの数
	 */
	int numberOfDiscontinuousValues();

	/**
	 * 指定のインデックスに対応する非連続のキーを返却する。指定したインデックスに対応する非連続のキーがない場合はnullを返却する。
	 * 
	 * @param index
	 *            非連続のキーの識別子
	 * @return 指定インデックスに対応する非連続のキー
	 */
	String discontinuousValue(int index);
}
