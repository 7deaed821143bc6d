/*
 * Decodes image files into downsampled bitmaps on a pool of background threads and caches them by
 * path. loadBitmap returns a finished cache entry at once; otherwise it submits a
 * BitmapLoaderTask, which calls getBitmap, stores the result in imageCacheMap and posts it through
 * the shared static sHandler so the ImageCallback runs on that handler's thread. getBitmap asks
 * getProperBounds for a sample size and retries once at double that size after an
 * OutOfMemoryError. clear, recycleBitmap and shutdownLoadQueue release the cache and the pool.
 */
package com.obvovan.mfc.brprint.generic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {

    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Unbounded queue, so execute does not reject tasks while the pool runs; it also serves as the
     * lock that keeps submission and shutdown from interleaving.
     */
    private final BlockingQueue mDecodeWorkQueue;
    private final ThreadPoolExecutor mDecodeThreadPool;
    /**
     * Core and maximum pool sizes are both this count, so a 4-core device decodes at most 4 images
     * at once.
     */
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private final int mSDKVersion;
    private static final String BITMAP_KEY = "bitmap";
    private static final String LOAD_KEY = "isloadend";

    private final int SDK_VERSION_14 = 14;
    private final int SCALE_2 = 2;
    private final int SCALE_4 = 4;

    static Handler sHandler = new CallbackHandler();
    /**
     * Each value is a map holding the bitmap under BITMAP_KEY and a loaded flag under LOAD_KEY;
     * BitmapLoaderTask writes these with the literal strings "bitmap" and "isloadend", which must
     * stay equal to the constants.
     */
    Map imageCacheMap = new HashMap();

    public AsyncImageLoader(int sdkVersion) {
        mSDKVersion = sdkVersion;
        mDecodeWorkQueue = new LinkedBlockingQueue();
        mDecodeThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDecodeWorkQueue);
    }

    /**
     * @brief   指定したパスの画像を読み込んでサイズが大きすぎたらスケールを計算する
     * @param   fixWidth 固定サイズ 幅
     * @param   fixHeight 固定サイズ 高さ
     */
    private int getProperBounds(String path, int fixWidth, int fixHeight, int version) {
        int scale = 1;
        // Sets the floor for the sample size: 2 on SDK 14 and above, 4 below; the result is never
        // smaller than this floor.
        if (version >= SDK_VERSION_14) {
            scale = SCALE_2;
        } else {
            scale = SCALE_4;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image dimensions into options without allocating pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // Example: a 4000x3000 image with fix 800x600 on SDK 14 is wider than tall, so
            // round(3000/600) = 5 beats the floor of 2 and 5 is returned.
            if (width > fixWidth || height > fixHeight) {
                // 短い辺を基準にする
                if (width > height) {
                    int tmpScale = Math.round((float) height / (float) fixHeight);
                    if (tmpScale > scale) {
                        scale = tmpScale;
                    }
                } else {
                    int tmpScale = Math.round((float) width / (float) fixWidth);
                    if (tmpScale > scale) {
                        scale = tmpScale;
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the floor scale is returned, so decoding still proceeds
            // downsampled.
            e.printStackTrace();
        }
        return scale;
    }

    public void clear() {
        if (imageCacheMap != null) {
            imageCacheMap.clear();
            // After this the cache map is null.
            imageCacheMap = null;
        }
    }

    public Bitmap getBitmap(String path, int fixWidth, int fixHeight) {
        // GC
        System.gc();
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (path.endsWith(".jpg.cache")) {
            options.inSampleSize = getProperBounds(path, fixWidth, fixHeight, mSDKVersion);
            options.inJustDecodeBounds = false;
            try {
                // decodeFile returns null for a file it cannot decode, and the task caches that
                // null.
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                System.gc();
                // Second attempt at twice the sample size, e.g. 5 becomes 10; a second
                // OutOfMemoryError returns null.
                options.inSampleSize = options.inSampleSize * SCALE_2;
                options.inJustDecodeBounds = false;
                try {
                    bitmap = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError e2) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            options.inSampleSize = getProperBounds(path, fixWidth, fixHeight, mSDKVersion);
            options.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                System.gc();
                // Same single retry as the cache-file branch, doubling the sample size before
                // giving up with null.
                options.inSampleSize = options.inSampleSize * SCALE_2;
                options.inJustDecodeBounds = false;
                try {
                    bitmap = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
        }
        return bitmap;
    }

    public Bitmap loadBitmap(String imageUrl, ImageCallback imageCallback, boolean isCacheOnly,
            int fixWidth, int fixHeight) {
        try {
            Bitmap cacheImage = null;
            // A hit counts only when the entry is flagged loaded and holds a non-null bitmap; a
            // cached null falls through and, unless isCacheOnly, schedules a new decode.
            synchronized (imageCacheMap) {
                if (imageCacheMap.containsKey(imageUrl)) {
                    Map load = (Map) imageCacheMap.get(imageUrl);
                    if ((boolean) load.get(LOAD_KEY)) {
                        cacheImage = (Bitmap) load.get(BITMAP_KEY);
                        if (null != cacheImage) {
                            return cacheImage;
                        }
                    }
                }
            }
            if (!isCacheOnly) {
                synchronized (mDecodeWorkQueue) {
                    // Skips submission once the pool is shutting down, since execute would then
                    // reject the task.
                    if (!mDecodeThreadPool.isTerminating()) {
                        BitmapLoaderTask task = new BitmapLoaderTask(this, imageUrl, imageCallback,
                                fixWidth, fixHeight);
                        mDecodeThreadPool.execute(task);
                    }
                }
            }
        } catch (Exception e) {
            // パラメータが無い場合
            // キャッシュが無い場合
            // 非同期処理で例外
        }
        // The asynchronous path returns null; the bitmap arrives later through the callback.
        return null;
    }

    public void recycleBitmap() {
        if (imageCacheMap != null) {
            Set cacheMapKey = imageCacheMap.keySet();
            if (cacheMapKey != null) {
                for (String key : (Set<String>) cacheMapKey) {
                    Map load = (Map) imageCacheMap.get(key);
                    Bitmap bitmap = (Bitmap) load.get(BITMAP_KEY);
                    if (bitmap != null) {
                        // Recycled bitmaps stay in the map, so later cache hits return recycled
                        // bitmaps until clear is called.
                        bitmap.recycle();
                    }
                }
            }
        }
        System.gc();
    }

    public void shutdownLoadQueue() {
        if (mDecodeWorkQueue != null) {
            synchronized (mDecodeWorkQueue) {
                // Interrupts any thread recorded on a queued task, then shutdown lets started
                // tasks finish and refuses new ones.
                BitmapLoaderTask[] loaderArray = new BitmapLoaderTask[mDecodeWorkQueue.size()];
                mDecodeWorkQueue.toArray(loaderArray);
                for (BitmapLoaderTask loader : loaderArray) {
                    Thread thread = loader.mThread;
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
                mDecodeThreadPool.shutdown();
            }
        }
    }

    /**
     * Implementations are called from CallbackHandler on the thread of the looper behind sHandler.
     */
    public interface ImageCallback {

        /**
         * Called on the handler's thread once a bitmap has been decoded.
         * @param imageBitmp decoded bitmap, or null if decoding failed
         * @param imageUrl path of the image
         */
        public void imageLoaded(Bitmap imageBitmp, String imageUrl);
    }

}
