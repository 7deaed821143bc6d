/*
 * Runs on the handler's thread once ThumbnailLoader sees the file. It drops the file's entry from
 * the controller's downloadThreads map and decodes the file into the view, passing 4 to
 * decodeBitmapScaled. It then rotates the view by its PicItem's getPosition value and hides the
 * progress bar.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.ProgressBar;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ThumbnailTask implements Runnable {
	final ThumbnailLoader owner;

	ThumbnailTask(ThumbnailLoader loader) {
		owner = loader;
	}

	@Override
	public void run() {
		// Removes this file's finished download thread under the map's lock.
		synchronized (owner.owner.controller.downloadThreads) {
			// このファイルのキャッシュ登録を外す
			if (owner.owner.controller.downloadThreads.containsKey(owner.file.getAbsolutePath()))
				owner.owner.controller.downloadThreads.remove(owner.file.getAbsolutePath());
		}

		// A null view or progress bar is skipped, and the map entry is removed even when there is
		// no view.
		if (owner.view != null) {
			owner.view.setImageBitmap(
					PrintingHelper.decodeBitmapScaled(owner.file.getAbsolutePath(), 4));
			owner.view.setRotation(((PicItem) owner.owner.controller.items.get(owner.position)).getPosition());
			owner.view.setVisibility(View.VISIBLE);
		}
		ProgressBar progressBar = owner.progressBar;
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
