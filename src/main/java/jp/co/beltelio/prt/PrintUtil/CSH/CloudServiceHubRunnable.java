package jp.co.beltelio.prt.PrintUtil.CSH;

/**
 * Loads the file list on the thread that runs it.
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
		activity.loadFileList();
	}
}
