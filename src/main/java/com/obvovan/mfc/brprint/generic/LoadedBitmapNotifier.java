package com.obvovan.mfc.brprint.generic;

import android.graphics.Bitmap;

/**
 * Carries one decode result from a worker thread to the handler so the callback runs on the
 * handler's thread.
 */
class LoadedBitmapNotifier {

    /**
     * Store the Bitmap after decoding.
     */
    private Bitmap mBitmap;

    /**
     * Url of Image.
     */
    private String mImageUrl = null;

    /**
     * A callback interface that all activities containing bitmap must implement to communicate
     * following the async operation.
     */
    private AsyncImageLoader.ImageCallback mCallback = null;

    final AsyncImageLoader loader;

    /**
     * Constructor of <code>LoadedBitmapNotifier</code>.
     *
     * @param aBitmap Specifies the decoded bitmap.
     * @param aImageUrl Specifies Bitmap file path.
     * @param aCallback ImageCallback interface.
     */
    public LoadedBitmapNotifier(AsyncImageLoader loader, Bitmap aBitmap, String aImageUrl,
            AsyncImageLoader.ImageCallback aCallback) {
        this.loader = loader;
        mBitmap = aBitmap;
        mImageUrl = aImageUrl;
        mCallback = aCallback;
    }

    /**
     * Notifies to callback that decoding finished.
     */
    public void notifyToCallback() {
        // The bitmap may be null when decoding failed; the callback must not be null.
        mCallback.imageLoaded(mBitmap, mImageUrl);
    }
}
