/*
 * Callback that hands a single text message to a listener.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public interface MessageListener
{	
	void onMessage(String message);
}
