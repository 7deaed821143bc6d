package jp.co.beltelio.prt.PrintUtil;

import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.Printing.ScanCompletionListener;
import jp.co.beltelio.prt.PrintUtil.Printing.ScanError;

/**
 * The scanning  result forwarder.
 */
class InScanningResultForwarder implements ScanCompletionListener
{
	/**
	 * Receives scan completion and passes it to the activity's shared result handler.
	 */
	final InScanningActivity activity;

	/**
	 * Creates a new instance.
	 *
	 * @param activity The parent activity.
	 */
	InScanningResultForwarder(InScanningActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onComplete(ScanError error, ArrayList scanDataList)
	{
		activity.handleScanResult(error, scanDataList);
	}
}
