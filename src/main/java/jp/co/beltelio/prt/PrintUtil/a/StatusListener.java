/*
 * Receives one status check result on the handler's thread.
 */
package jp.co.beltelio.prt.PrintUtil.a;

public interface StatusListener {
	void onStatus(PrinterStatus status);
}
