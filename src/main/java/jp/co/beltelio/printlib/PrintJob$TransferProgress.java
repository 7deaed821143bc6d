/*
 * Forwards offset + ratio × progress as transfer progress, by default into the 0.3–1.0 span that
 * follows PrintJob$PutPageProgress's 0–0.3, so an input of 0.5 gives 0.65. The three-argument
 * constructor sets any other span. Without a target it is never cancelled and ignores updates.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;

public class PrintJob$TransferProgress implements
		Progress {
	private PrintJob$Progress _progress;
	private float _offset;
	private float _ratio;

	public PrintJob$TransferProgress(PrintJob$Progress _progress, float offset, float ratio) {
		super();
		this._progress = _progress;
		this._offset = offset;
		this._ratio = ratio;
	}
	
	public PrintJob$TransferProgress(PrintJob$Progress _progress) {
		super();
		this._progress = _progress;
		_offset = 0.3f;
		_ratio = 0.7f;
	}

	@Override
	public boolean isCancelled() {
		if (_progress == null) {
			// no progress
			return false;
		}
		return _progress.isCancelled();
	}

	@Override
	public void setProgress(float progress) {
		if (_progress == null) {
			return;
		}
		
		_progress.setTransferProgress(_offset + _ratio * progress);
	}

}
