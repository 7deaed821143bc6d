package com.obvovan.mfc.brprint.generic;

import android.graphics.Bitmap;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes one image on a pool thread, stores it in the loader's cache and posts the result to the
 * shared handler.
 */
class BitmapLoaderTask implements Runnable {

    /**
     * Url of Image.
     */
    private String mImageUrl = null;

    /**
     * A callback interface that all activities containing bitmap must implement to communicate
     * following the async operation.
     */
    private AsyncImageLoader.ImageCallback mCallback = null;

    /**
     * Bitmap Width.
     */
    private int mWidth;

    /**
     * Bitmap Height.
     */
    private int mHeight;

    final AsyncImageLoader loader;

    /**
     * Constructor of <code>BitmapLoaderTask</code>.
     *
     * @param aImageUrl Specifies Bitmap file name.
     * @param aCallback ImageCallback interface.
     */
    public BitmapLoaderTask(AsyncImageLoader loader, String aImageUrl, AsyncImageLoader.ImageCallback aCallback,
            int aWidth, int aHeight) {
        this.loader = loader;
        mImageUrl = aImageUrl;
        mCallback = aCallback;
        mWidth = aWidth;
        mHeight = aHeight;
    }

    /**
     * Set only while run is executing so shutdownLoadQueue can interrupt it; null before and
     * after.
     */
    public Thread mThread;

    @Override
    public void run() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            mThread = Thread.currentThread();
            // Checks for an interrupt delivered before decoding starts; one arriving during the
            // decode is not observed.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            Bitmap bm = loader.getBitmap(mImageUrl, mWidth, mHeight);
            Map load = new HashMap();
            // These keys must match LOAD_KEY and BITMAP_KEY in AsyncImageLoader, which reads them
            // back.
            load.put("isloadend", true);
            // A null bitmap is cached too, marking the load as finished but failed.
            load.put("bitmap", bm);
            // Throws if the loader was cleared, so the callback is then never sent.
            synchronized (loader.imageCacheMap) {
                loader.imageCacheMap.put(mImageUrl, load);
            }
            /**
             * LoadedBitmapNotifier is created to notify that decoding of the bitmap is done.
             */
            LoadedBitmapNotifier loadedBitmapNotifier = new LoadedBitmapNotifier(loader, bm, mImageUrl,
                    mCallback);
            Message message = AsyncImageLoader.sHandler.obtainMessage(0, loadedBitmapNotifier);
            AsyncImageLoader.sHandler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mThread = null;
        }
    }
}
