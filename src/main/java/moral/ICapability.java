package moral;

import java.util.Iterator;

/**
 * スキャナの能力を取得Ｉ／Ｆ
 */
public interface ICapability {

	/**
	 * キーで指定された能力がスキャナで設定可能か否かを参照する。
	 * 
	 * @param key
	 *            キー
	 * @return 能力がスキャナで設定可能ならtrue、 そうでなければfalse
	 */
	public boolean hasSettableValues(String key);

	/**
	 * キーのイテレータを参照する。
	 * 
	 * @return キーのイテレータ
	 */
	public Iterator keys();

	/**
	 * キーに対応する設定可能な値を返す。
	 * 
	 * @param key
	 *            キー
	 * @return 該当なしまたは内部エラーの場合はnull
	 */
	public ISettableValues settableValues(String key);
}
