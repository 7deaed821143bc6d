package jp.co.beltelio.prt.PrintUtil;

/**
 *  A closing completion listener.
 */
class ScanPreviewCloseListener implements CompletionListener
{
	final ScanPreviewActivity activity;

	/**
	 * Creates a new listener.
	 *
	 */
	ScanPreviewCloseListener(ScanPreviewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCompleted()
	{
		// Closes the preview activity once its close operation has completed.
		activity.finish();
	}
}
