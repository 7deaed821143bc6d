/*
 * Background task that asks the clipping view to write the clipped image and reports the file path
 * or a failure text to a handler.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.Message;

class BitmapCreator implements Runnable {
	final ClippingStartListener owner;
	final Handler handler;

	BitmapCreator(ClippingStartListener newOwner, Handler newHandler) {
		owner = newOwner;
		handler = newHandler;
	}

	@Override
	public void run() {
		Message msg = new Message();
		String strClippedImageFilePath = owner.activity.clippingView.clipImage(owner.activity);

		if (strClippedImageFilePath != null) {
			// arg1 of 1 marks success and obj carries the path; ClippingResultHandler tests arg1 >
			// 0 before casting obj to a String.
			msg.arg1 = 1;
			msg.obj = strClippedImageFilePath;
		} else {
			msg.arg1 = 0;
			msg.obj = "Fail to create bitmap.";
		}

		handler.sendMessage(msg);
	}
}
