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
		// Removes this file's stale cache entry under the cache lock so a later lookup reloads it.
		synchronized (owner.owner.host.thumbnailCache) {
			// このファイルのキャッシュ登録を外す
			if (owner.owner.host.thumbnailCache.containsKey(owner.file.getAbsolutePath()))
				owner.owner.host.thumbnailCache.remove(owner.file.getAbsolutePath());
		}

		if (owner.view != null) {
			// Decodes with a factor of 4 and applies the rotation stored for the item at this
			// position.
			owner.view.setImageBitmap(
					PrintingHelper.decodeBitmapScaled(owner.file.getAbsolutePath(), 4));
			owner.view.setRotation(owner.owner.host.items.get(owner.position).getPosition());
			owner.view.setVisibility(View.VISIBLE);
		}
		ProgressBar progressBar = owner.progressBar;
		// The progress bar is hidden even when there is no view.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
