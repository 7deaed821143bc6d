/*
 * Gets a capability lookup result, null if unavailable.
 */
package jp.co.beltelio.prt.PrintUtil.a;

import jp.co.beltelio.printlib.PrintCapability;

public interface CapabilityCallback {
	void onCapability(PrintCapability capability);
}
