/*
 * Callback that receives a scan's final error code and the scanned file list.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.util.ArrayList;

public abstract interface ScanCompletionListener {
    public abstract void onComplete(ScanError paramScanError, ArrayList paramArrayList);
}
