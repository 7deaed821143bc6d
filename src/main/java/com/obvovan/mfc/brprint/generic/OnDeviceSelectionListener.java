/*
 * Listener told which printer connection was chosen, as a PrinterConnectInfo.
 */
package com.obvovan.mfc.brprint.generic;

public interface OnDeviceSelectionListener {

	public void onDeviceSelected(PrinterConnectInfo cInfo);
}
