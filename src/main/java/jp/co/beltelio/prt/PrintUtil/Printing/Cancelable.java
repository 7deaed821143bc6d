/*
 * Lets long-running work poll whether it has been told to stop.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public interface Cancelable
{	boolean isCancelled(); }
