package jp.co.beltelio.prt.PrintUtil;

/**
 * A simple runnable for camera reset.
 */
class CameraResetRunnable implements Runnable
{
	final CameraStorageObserver owner;

	CameraResetRunnable(CameraStorageObserver owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		// Passing false into takePicture resets the camera.
		owner.activity.takePicture(false);
	}
}
