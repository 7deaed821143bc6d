/*
 * Runs in the background, checking once per second until a thumbnail file exists. It then posts a
 * ThumbnailTask to the given handler to display the file. The view, position and progress bar are
 * carried for that task.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.widget.ProgressBar;

import java.io.File;

class ThumbnailLoader implements Runnable {
	final WorkingGridAdapter owner;
	final File file;
	final Handler handler;
	final fitImageView view;
	final int position;
	final ProgressBar progressBar;

	ThumbnailLoader(WorkingGridAdapter owner, File file, Handler handler, fitImageView view, int position, ProgressBar progressBar) {
		this.owner = owner;
		this.file = file;
		this.handler = handler;
		this.view = view;
		this.position = position;
		this.progressBar = progressBar;
	}

	@Override
	public void run() {
		// An interrupt before the wait, or during a sleep, ends the task without posting anything.
		if (Thread.currentThread().isInterrupted())
			return;

		try {
			while (!file.exists())
				Thread.sleep(1000);
			handler.post(new ThumbnailTask(this));
		} catch (final InterruptedException e) {
		}
	}
}
