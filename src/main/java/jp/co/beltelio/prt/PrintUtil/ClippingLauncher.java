/*
 * Main-thread step that closes the progress dialog, restores drag and drop, and starts
 * ClippingActivity for result with the chosen image path.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.net.Uri;

class ClippingLauncher implements Runnable {
	final ClipUriResolver owner;
	final Uri uri;

	ClippingLauncher(ClipUriResolver newOwner, Uri newUri) {
		owner = newOwner;
		uri = newUri;
	}

	@Override
	public void run() {
		// 本処理が終わった段階で、ここへ戻ってくるのでダイアログを閉じる
		if (owner.dialog != null && owner.dialog.isShowing()) {
			owner.dialog.dismiss();
			owner.owner.activity.rootLayout.setOnDragListener(owner.owner.activity.dragListener);
		}

		// トリミング処理をするActivityを呼び出す
		Intent intent = new Intent(owner.owner.activity, ClippingActivity.class);
		// Only the URI's path is passed, so the URI must point to a local file path.
		intent.putExtra(ClippingActivity.TARGET_IMAGE_PATH_KEY, uri.getPath());
		owner.owner.activity.startActivityForResult(intent, owner.owner.activity.REQUEST_CLIPPING);
	}
}
