/*
 * Wraps one public, writable int so a value can be passed and updated by reference.
 */
package jp.co.beltelio.prt.PrintUtil;

class IntHolder {

	public int value;

	public IntHolder(int v) {
		this.value = v;
	}

}
