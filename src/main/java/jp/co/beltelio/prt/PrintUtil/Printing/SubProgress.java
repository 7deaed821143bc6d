/*
 * Maps a child task's 0-to-1 rate onto a slice of a shared tracker, starting from the tracker's
 * progress at the moment the slice is created.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public class SubProgress implements Progress
{
	// Members
	private ProgressTracker tracker;
	private float base;
	private float span;

	// Constructor
	public SubProgress(ProgressTracker tracker, float span)
	{
		this.tracker = tracker;
		this.base = this.tracker.getProgress();
		this.span = span;
	}

	// Public Methods
	@Override
	public boolean isCancelled()
	{
		return (tracker == null) ? false : tracker.isCancelled();
	}

	@Override
	public void setProgress(float rate)
	{
		if (tracker == null)
			return;
		// With base 0.2 and span 0.5, a rate of 0.4 sends 0.2 + 0.4 × 0.5 = 0.4.
		tracker.setProgress(base + rate * span);
	}
}
