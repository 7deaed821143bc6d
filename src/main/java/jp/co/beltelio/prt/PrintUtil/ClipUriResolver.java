/*
 * Background task that picks the page URI to clip and hands it to the handler's thread. An edited
 * page's URI is preferred over the original file. With no URI it undoes what WorkingStartListener
 * set up: it closes the progress dialog, restores drag and drop and releases the orientation lock.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ClipUriResolver implements Runnable {
	final WorkingStartListener owner;
	final Handler handler;
	final ProgressDialog dialog;

	ClipUriResolver(WorkingStartListener newOwner, Handler newHandler, ProgressDialog newDialog) {
		owner = newOwner;
		handler = newHandler;
		dialog = newDialog;
	}

	@Override
	public void run() {
		Uri uri;

		// イメージ編集時は編集済みイメージを、編集中なければ、元イメージを読み込む
		if (owner.activity.pageManager.isCurrentSelected()) {
			uri = owner.activity.pageManager.getCurrentUri();
		} else {
			uri = owner.activity.pageManager.getCurrentFile();
		}

		// When there is no URI, the progress dialog is closed and drag and drop and orientation
		// are given back.
		if (uri != null) {
			// The handler is created in WorkingStartListener.onClick, so the launcher runs on that
			// thread rather than on this worker thread.
			handler.post(new ClippingLauncher(this, uri));
		} else {
			// These three steps reverse the ones taken before the worker started: the spinner
			// shown, the drag listener cleared and auto orientation set to true.
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					owner.activity.rootLayout.setOnDragListener(owner.activity.dragListener);
					PrintingHelper.setAutoOrientation(owner.activity, false);
				}
			});
		}
	}
}
