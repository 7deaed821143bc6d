package jp.co.beltelio.prt.PrintUtil;

import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.Printing.ScanCompletionListener;
import jp.co.beltelio.prt.PrintUtil.Printing.ScanError;

/**
 * The scanning completion listener. 
 */
class InScanningCompletionListener implements ScanCompletionListener
{
	/**
	 * Does the same work as InScanningResultForwarder: both pass scan results to handleScanResult.
	 */
	final InScanningActivity activity;
	
    /**
     * Creates a new instance.
     *
     * @param activity The parent activity.
     */
    InScanningCompletionListener(InScanningActivity activity)
    {
    	this.activity = activity;
    }

	@Override
	public void onComplete(ScanError error, ArrayList scanDataList) 
	{
		activity.handleScanResult(error, scanDataList);		
	}
}
