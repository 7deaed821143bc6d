package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat;

/**
 * A picture a camera may have written to a URI; it holds an image only when the URI can be
 * decoded to a non-empty size.
 */
class CapturedImage {
	private final Uri uri;
	private final PrintImage image;
	private final SizeFloat size;

	CapturedImage(Context context, Uri uri) {
		this.uri = uri;
		this.image = new PrintImage(uri, context);
		// Read once here; later changes to the content behind the URI are not seen.
		this.size = image.getSize(false);
	}

	public Uri getUri() {
		return uri;
	}

	public PrintImage getImage() {
		return image;
	}

	public SizeFloat getSize() {
		return size;
	}

	public boolean hasImage() {
		// A zero width or height means the URI gave no decodable picture.
		return size.width > 0 && size.height > 0;
	}

	public void log(String name) {
		Log.i("PrintUtil.CameraActivity", name + ": " + uri + " size=" + size.width + "x" + size.height);
	}
}
