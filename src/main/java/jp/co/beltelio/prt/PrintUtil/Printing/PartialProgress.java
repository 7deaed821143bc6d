/*
 * Maps a sub-task's progress into a slice of a parent reporter: with offset 0.5 and ratio 0.25,
 * 1.0 becomes 0.75. Cancellation passes straight through.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public class PartialProgress implements Progress {

	Progress _progress;
	float _offset;
	float _ratio;
	
	public PartialProgress(Progress progress, float offset, float ratio) {
		_progress = progress;
		_offset = offset;
		_ratio = ratio;
	}
	
	@Override public boolean isCancelled() {
		return _progress.isCancelled();
	}

	@Override public void setProgress(float progress) {
		_progress.setProgress(_offset+_ratio*progress);
	}
}
