/*
 * Callback with a single no-argument method, called when a lookup finishes.
 */
package jp.co.beltelio.prt.PrintUtil;

public abstract interface PrinterLookupCallback
{
  public abstract void onComplete();
}
