/*
 * Fetches the conversion server's size and page limits on a background thread. getCapability
 * starts a worker that sends the capability command through ServerControl. On RC_OK the worker
 * stores the two limits; on failure it stores -1 in both. It then posts the stored callback to
 * mHandler. abort stops the server call, then interrupts and joins the worker.
 */
package com.obvovan.mfc.brprint.cloudprint;

import android.net.Uri;

import org.apache.http.client.methods.HttpPost;

/**
 * PdfCapabilityクラス getCapabilityのみ処理
 */
public class CloudPdfCapability extends CloudPdfBase {

    /**
     * These fields are -1 until a fetch succeeds, and reset to -1 whenever one fails.
     */
    public int mMaxSize = -1;
    public int mMaxPage = -1;

    /**
     * Only the latest callback is kept; each getCapability call replaces it.
     */
    AsyncResult mCallback = null;
    final ServerControl mServer = new ServerControl();
    private Thread mThread = null;

    @Override
    public void abort() {
        // The server call is aborted before the join, then the thread is interrupted and waited on
        // for a bounded time.
        mServer.abort();
        threadSafeAbort(mThread);
        mThread = null;
        super.abort();
    }

    public int cmdGetCapability() {
        mServer.clear();
        final HttpPost post = new HttpPost(Uri.withAppendedPath(NODE_URI, CMD_GET_CAPABILITY).toString());
        // Returns the code from sendPost, which the worker compares with RC_OK.
        return mServer.sendPost(post, "cmdGetCapability");
    }

    public void getCapability(final AsyncResult cb) {
        mCallback = cb;

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread, not on mHandler's thread.
                final int result = cmdGetCapability();
                if (result == RC_OK) {
                    // JSON_MAXPAGE is "pageCount"; mMaxSize holds the server's maxSize value.
                    mMaxPage = mServer.getInt(JSON_MAXPAGE);
                    mMaxSize = mServer.getInt(JSON_MAXSIZE);
                } else {
                    mMaxPage = -1;
                    mMaxSize = -1;
                }
                if (mCallback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Inside the anonymous Runnable, this is the Runnable itself, so
                            // listeners read the limits from mMaxSize and mMaxPage.
                            mCallback.onResult(EV_GETCAPABILITY, result, this);
                        }
                    });
                }
            }
        });
        // Each call starts a new thread and stores it in mThread, which abort later interrupts.
        mThread.start();
    }
}
