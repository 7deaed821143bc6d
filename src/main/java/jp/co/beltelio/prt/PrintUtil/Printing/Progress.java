/*
 * Lets layout work check for cancellation and report a progress amount.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public interface Progress
 {
	 boolean isCancelled();
	 void setProgress(float target);
 }
