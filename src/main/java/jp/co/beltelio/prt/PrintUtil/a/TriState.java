package jp.co.beltelio.prt.PrintUtil.a;

/**
 * Support state of one feature: Unknown when the printer reported nothing.
 */
public enum TriState {
	/**
	 * 状態不明
	 */
	Unknown,
	/**
	 * サポートされている
	 */
	True,
	/**
	 * サポートされていない
	 */
	False

}
