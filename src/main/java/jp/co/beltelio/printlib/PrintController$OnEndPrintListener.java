/*
 * Callback that receives the outcome of a finished print run together with its message strings.
 */
package jp.co.beltelio.printlib;

public interface PrintController$OnEndPrintListener {
	void onEndPrint(PrintController$Error error, String[] messageId);
}
