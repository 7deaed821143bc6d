/*
 * Builds preview images on a background thread and reports back by posting a Runnable to a
 * Handler. When the first path is null, each content URI is first copied into a temporary spool
 * file and its path written back into the caller's array. Previews are then made by PreviewFactory
 * at the display size, and their file URIs replace the contents of the shared image list. The
 * listener is posted on success and on failure alike, so it should read getException and
 * getPreviews once it runs.
 */
package com.obvovan.mfc.brprint.print;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ThreadMakeMultiPreview extends Thread {

	private final Handler handler;
	private final Runnable listener;
	private final List uriList;
	private final String[] datas;
	private final ContentResolver cr;
	private final WindowManager windowManager;
	private final int sourceType;
	private final PrintSettingInfo printSettingInfo;
	private final File mExternalPreviewsFolder;
	private final File mExternalSpoolFolder;
	private final List mImageList;
	
	/**
	 * Reset at the start of each run; null after a run means no failure was caught.
	 */
	private Exception exception;
	/**
	 * Left unchanged when datas is null or preview creation fails.
	 */
	private String[] previews;

	public ThreadMakeMultiPreview(
			final Handler handler,
			final Runnable listener,
			final List uriList,
			final String[] datas,
			final ContentResolver cr,
			final WindowManager windowManager,
			final int sourceType,
			final PrintSettingInfo printSettingInfo,
			final File mExternalPreviewsFolder,
			final File mExternalSpoolFolder,
			final List mImageList) {
		this.exception = null;
		this.handler = handler;
		this.listener = listener;
		this.uriList = uriList;
		this.datas = datas;
		this.cr = cr;
		this.windowManager = windowManager;
		this.sourceType = sourceType;
		this.printSettingInfo = printSettingInfo;
		this.mExternalPreviewsFolder = mExternalPreviewsFolder;
		this.mExternalSpoolFolder = mExternalSpoolFolder;
		this.mImageList = mImageList;
	}

	public Exception getException() {
		return exception;
	}

	public String[] getPreviews() {
		return previews;
	}

	public void run() {
		AssetFileDescriptor assetFileDescriptor = null;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		this.exception = null;
		try {
			if (datas != null) {
				// Copy the content URIs to spool files when no file paths were given
				if (datas[0] == null) {
					final byte[] buf = new byte[1024 * 4];
					final int assetSize = uriList.size();
					for (int assetIndex = 0; assetIndex < assetSize; assetIndex++) {
						File file = null;
						String fileName = new String();
						fileName = "asset" + assetIndex;
						// Each URI gets its own temporary file named from its index, for example
						// asset0 and asset1 with a random middle part.
						file = File.createTempFile(fileName, ".jpq", mExternalSpoolFolder);
						assetFileDescriptor = cr.openAssetFileDescriptor((Uri) uriList.get(assetIndex), "r");
						inputStream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
						outputStream = new FileOutputStream(file);
						int size;
						while ((size = inputStream.read(buf)) != -1) {
							outputStream.write(buf, 0, size);
						}
						datas[assetIndex] = file.getPath();
					}
				}
					
				try {
					final Display display = windowManager.getDefaultDisplay();
					int displayWidth = display.getWidth();
					int displayHeight = display.getHeight();
					// Previews are sized to the default display's current width and height.
					previews = PreviewFactory.createPreviewFiles(sourceType, datas, printSettingInfo, mExternalPreviewsFolder, displayWidth, displayHeight);
					// A null result is turned into an exception so that it is recorded in the
					// field like any other failure.
					if (previews == null) {
						throw new Exception();
					}
					// The shared list is cleared only after previews exist, so on failure it keeps
					// its old entries.
					mImageList.clear();
					for (int i = 0; i < previews.length; i++) {
						mImageList.add(Uri.fromFile(new File(previews[i])));
					}
				} catch (Exception e) {
					this.exception = e;
				}
			}
		} catch (Exception e) {
			this.exception = e;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
			if (assetFileDescriptor != null) {
				try {
					assetFileDescriptor.close();
				} catch (IOException e) {
				}
			}
		}

		// Posted after the finally block whatever the outcome, so the listener runs on the
		// Handler's thread even after an error.
		handler.post(listener);
	}

	/**
	 * Thread.stop may throw UnsupportedOperationException on Android; it is ignored, so this call
	 * can return while the thread keeps running.
	 */
	public void stopMyself() {
		try {
			stop();
		} catch (UnsupportedOperationException e) {
		}
	}
}
