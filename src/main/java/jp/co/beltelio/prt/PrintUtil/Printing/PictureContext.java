/*
 * Records a page's drawing for later playback. Photo layouts record into a PrintImagePicture,
 * which supports image drawing but not strokes or pictures. Other layouts record into an Android
 * Picture. Call beginPageComposition before drawing and endPageComposition after it. getPicture
 * then returns the recording, and destroy frees the PrintImagePicture.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Picture;

public class PictureContext extends CanvasContext {
	private static final String TAG = "PrintUtil.PictureContext";

	private Picture _picture;
	private PrintImagePicture _printImagePicture;
	
	public PictureContext(float bitmapMaxRenderingDPI, boolean useThumbnail, PrintJob printJob, Context context)
	{
		super(eColorSpaceType.Color, bitmapMaxRenderingDPI, useThumbnail);
		// Exactly one of the two recorders is created, chosen by the job's layout type.
		if (printJob.getPageLayout() instanceof PhotoPageLayout) {
			_printImagePicture = new PrintImagePicture(useThumbnail(), context);
		}
		else {
			_picture = new Picture();
		}
	}
	public void destroy() {
		if (_printImagePicture != null)
			_printImagePicture.destroy();
	}
	@Override
	public boolean beginPageComposition(float pageWidth, float pageHeight) {
		boolean f = true;
		if (_printImagePicture != null) {
			setCanvas(_printImagePicture.beginRecording(pageWidth, pageHeight, getOutputDPI()));
		}
		else if (_picture != null) {
			// Picture recording needs integer dimensions, so the page size is rounded. The clear
			// uses the unrounded page rectangle.
			setCanvas(_picture.beginRecording(Math.round(pageWidth), Math.round(pageHeight)));
			CGRect r = CGRect.Make(0, 0, pageWidth, pageHeight);
			Util.clearPicture(getCanvas(), r);
		}
		else
			f = false;
		return f;
	}
	@Override
	public void endPageComposition() {
		if (_printImagePicture != null)
			_printImagePicture.endRecording();
		else if (_picture != null)
			_picture.endRecording();
		// The canvas is dropped so that drawing after the page ends does not reach a finished
		// recording.
		setCanvas(null);
	}
	@Override
	public SuperPicture getPicture() {
		// Each call wraps the Android Picture in a new SuperPicturePicture.
		return _printImagePicture != null ? _printImagePicture : _picture != null ? new SuperPicturePicture(_picture) : null;
	}
	@Override
	public void strokePath(float lineWidth) {
		if (!isFailed()) {
			if (_printImagePicture != null) {
				// Strokes are unsupported on the photo recorder, so the context is marked failed.
				_printImagePicture.notImplement();
				setFail();
			}
			super.strokePath(lineWidth);
		}
	}
	@Override
	public void drawImage(PrintImage image, CGRect rect, Progress progress) {
		// Once the context has failed, further drawing on the page is skipped.
		if (!isFailed()) {
			if (_printImagePicture != null) {
				if (!_printImagePicture.drawImage(image, rect, progress))
					setFail();
			}
			else {
				super.drawImage(image, rect, progress);
			}
		}
	}
	@Override
	public void drawPicture(Picture p, CGRect fromRect, CGRect toRect, Progress progress) {
		if (!isFailed()) {
			if (_printImagePicture != null) {
				// Nested pictures are unsupported on the photo recorder and mark the context
				// failed.
				_printImagePicture.notImplement();
				setFail();
			}
			else {
				super.drawPicture(p, fromRect, toRect, progress);
			}
		}
	}
}
