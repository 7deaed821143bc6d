package jp.co.beltelio.prt.PrintUtil.CSH;

/**
 * Starts the upload when run on the thread that posts it.
 */
class CloudServiceHubRunnable implements Runnable
{
	final CloudServiceHubActivity activity;

	CloudServiceHubRunnable(CloudServiceHubActivity parent)
	{
		super();
		activity = parent;
	}

	@Override
	public void run()
	{
		activity.startUpload();
	}
}
