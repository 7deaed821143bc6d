/*
 * Forwards progress into the first 30% of the transfer phase, so an input of 0.5 becomes 0.15
 * before PrintJob$Progress scales it; a null target means never cancelled and every update is
 * dropped.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;

public class PrintJob$PutPageProgress implements
		Progress {
	private PrintJob$Progress _progress;
	private float _offset;
	private float _ratio;

	public PrintJob$PutPageProgress(PrintJob$Progress _progress) {
		super();
		this._progress = _progress;
		_offset = 0f;
		_ratio = 0.3f;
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
		
		_progress.setTransferProgress(_offset + progress * _ratio);
	}
}
