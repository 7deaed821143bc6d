/*
 * Adapts the Progress interface to a PrintJob$Progress by forwarding offset + progress × ratio as
 * document progress, which is passed on unscaled; with no target it reports not cancelled and
 * drops updates.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;

public class PrintJob$PutContentsBrigdeProgress implements
		Progress {
	private PrintJob$Progress _progress;
	private float _offset;
	private float _ratio;

	public PrintJob$PutContentsBrigdeProgress(PrintJob$Progress _progress) {
		super();
		this._progress = _progress;
		_offset = 3f;
		// With these defaults every report is 3.0 whatever the input, until updateOffsetAndRatio
		// sets another span.
		_ratio = 0f;
	}
	
	public float getOffset() {
		return _offset;
	}
	
	public float getRatio() {
		return _ratio;
	}
	
	public void updateOffsetAndRatio(float offset, float ratio) {
		_offset = offset;
		_ratio = ratio;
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
		
		_progress.setDocumentProgress(_offset + progress * _ratio);
	}

}
