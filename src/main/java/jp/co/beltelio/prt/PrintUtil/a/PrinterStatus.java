/*
 * Lists printer reachability states; getLabel maps each one to a fixed English label, falling back
 * to the constant's name.
 */
package jp.co.beltelio.prt.PrintUtil.a;

public enum PrinterStatus {
	/**
	 * 未定義
	 */
	Undefined,
	/**
	 * プリンタが選択されていない
	 */
	NotSelected,
	/**
	 * プリンタが検出されている
	 */
	Ready,
	/**
	 * 指定したプリンタがネットワーク上に存在しない。
	 */
	NotFound
	;

	public String getLabel() {
		switch (this) {
		case Undefined:
			return "InComm";
		case NotSelected:
			return "Unregistered";
		case Ready:
			return "Enable";
		case NotFound:
			return "Disable";
		default:
			return this.toString();
		}
	}
}
