/*
 * Fetches rendered page images for a PDF held by a SessionControl on a background thread, and
 * reports progress through dispatchEvent. setPdfFile aborts any previous worker, resets the image
 * folder, creates the session and starts a thread that runs pdfConvertProc. That method checks
 * capability, fetches page 0 first, then fetches the remaining pages in the order kept by an
 * LRUList. setPriorityImage may be called from another thread at any time, and the loop reorders
 * the pending pages when the requested page changes.
 */
package com.obvovan.mfc.brprint.cloudprint;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.FileUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudPdfConvert extends CloudPdfBase {
    private final String TAG = "CloudPdfConvert";

    /**
     * Queue of page numbers still to fetch, starting as 0 to count-1 in ascending order; every
     * method is synchronized on the instance, and pop throws on an empty queue.
     */
    static class LRUList {
        final CloudPdfConvert owner;
        private List mPrioPage;
        private int mTotalPage;

        LRUList(final CloudPdfConvert ref, int count) {
            owner = ref;
            mPrioPage = new ArrayList<>();
            mTotalPage = 0;
            for (int i=0; i<count; i++) mPrioPage.add(Integer.valueOf(i));
            mTotalPage = count;
        }

        public synchronized int pop() {
            int pageno;
            if (mPrioPage.size() < 1) throw new java.lang.IndexOutOfBoundsException();
            pageno = (int) mPrioPage.get(0);
            mPrioPage.remove(0);
            return pageno;
        }

        synchronized void setPriorityPage(int pageno) {
            setPriorityPage(pageno, mTotalPage);
        }

        /**
         * Moves each pending page from pageno, stepping one at a time toward last (excluded), to
         * the front in visiting order, and keeps the rest in their old order; popped pages are
         * skipped, and pageno equal to last moves nothing.
         */
        synchronized void setPriorityPage(int pageno, int last) {
            int pmax = (pageno < last) ? 1 : -1;
            List by = new ArrayList<Integer>();

            for (int i=pageno; i!=last; i+=pmax) {
                int dwp = mPrioPage.indexOf(Integer.valueOf(i));
                if (dwp >=0) {
                    by.add(mPrioPage.get(dwp));
                    mPrioPage.remove(dwp);
                }
            }
            by.addAll(mPrioPage);
            mPrioPage = by;
        }

        /**
         * The first call puts the remaining pages back in ascending order, the second brings
         * pageno-ipp onward to the front, and the third brings the ipp pages from pageno before
         * those. Example with pages 0 to 9, pageno 5 and ipp 2: 0..9, then 3..9,0,1,2, then
         * 5,6,3,4,7,8,9,0,1,2.
         */
        synchronized void setPriorityPageIpp(int pageno, int ipp) {
            setPriorityPage(0);
            setPriorityPage(pageno-ipp);
            setPriorityPage(pageno, pageno+ipp);
        }

        synchronized int size() {
            return mPrioPage.size();
        }

    }

    /**
     * Replaced by each setPdfFile; volatile because it is read by both the worker thread and
     * callers.
     */
    volatile
    SessionControl mSessionControl = null;
    /**
     * Requested priority page and span, written by setPriorityImage on the caller's thread and
     * read by the worker loop.
     */
    private volatile int mPrioPage = 0;
    private volatile int mPrioPageIpp = 1;
    private Thread mThread = null;

    private File createJpegFileName(int pageno) {
        return new File(String.format(GETIMGFORMAT, Integer.valueOf(pageno)));
    }

    public
    void abort() {
        // Interrupts the worker, aborts its session as well and waits at most ten seconds; the
        // thread reference is cleared even if the thread is still alive after the wait.
        if (mThread!=null && mThread.isAlive()) {
            mThread.interrupt();
            if (mSessionControl!=null) {
                mSessionControl.abort();
            }
            try {
                mThread.join(10 * 1000); // 10sec.
            } catch (InterruptedException e) {
                Logger.w(TAG, "abort() thread done check skip", e);
            }
        }
        mThread = null;
        super.abort();
    }

    @Override
    protected void dispatchEvent(int eventType, int rc, Object obj) {
        // Result code 1 replaces the payload with a CloudOutOfSizeException carrying the size and
        // page caps and the current PDF length, or -1 values when there is no session.
        if (rc == 1) {
            if (mSessionControl==null) {
                Logger.w(TAG, "dispatchEvent() RC_SVR_OUTOFSIZE mSessionControl==null");
                CloudOutOfSizeException e = new CloudOutOfSizeException(-1, -1, -1L);
                obj = e;
            } else {
                int psize = mSessionControl.getCapMaxSizeKBValue();
                int ppage = mSessionControl.getCapMaxPageValue();
                long curr = mSessionControl.getPdfFile().length();
                CloudOutOfSizeException e = new CloudOutOfSizeException(psize, ppage, curr);
                obj = e;
            }
        }
        super.dispatchEvent(eventType, rc, obj);
    }

    int getCount() {
        return getTotalPage();
    }

    public
    SessionControl$FileInfo getFileInfo() {
        return (mSessionControl==null) ? null : this.mSessionControl.getFileInfo();
    }

    public
    File getJpegImage(int pageno) {
        return createJpegFileName(pageno);
    }

    public
    String getSessionId() {
        // Returns an empty string, as getTotalPage returns -1, when no file has been set.
        if (mSessionControl != null) {
            return mSessionControl.getFileInfo().getId();
        }

        return "";
    }

    public
    int getTotalPage() {
        return (mSessionControl != null) ? mSessionControl.getFileInfo().getTotalPage() : -1;
    }

    /**
     * Returns 0 when all pages were fetched, otherwise the first failing result code; each page's
     * result, success or not, is dispatched as event 3 with the page number.
     */
    int pdfConvertProc(SessionControl sc) throws InterruptedException {
        int rc;

        // Capability
        rc = sc.checkCapability();
        if (rc != 0) {
            // 失敗して終了
            dispatchEvent(2, rc, null);
            return (rc);
        }

        // thumbnail
        rc = sc.getImage(createJpegFileName(0), 0); // page=0は即時取得
        // Page 0 stays in the queue, but its file already exists when popped, so it is reported
        // without a second download.
        LRUList lru = new LRUList(this, sc.getFileInfo().getTotalPage());

        // await thumbnail
        if (rc!=0) return rc;

        // other image
        int lastidx = 0;
        while(lru.size()>0) {
            if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
            File jpg;
            // lastidx starts at 0, matching the 0 set by setPdfFile, so reordering happens only
            // when the priority page changes; a new ipp alone takes effect at the next page
            // change.
            if (lastidx != mPrioPage) {
                lru.setPriorityPageIpp(mPrioPage, mPrioPageIpp);
                lastidx = mPrioPage;
            }
            int pagenum = lru.pop(); // vector.size()==0 で IndexOutOfBoundsException
            jpg = createJpegFileName(pagenum);
            if (jpg.exists()) {
                rc = 0;
            } else {
                rc = sc.getImage(jpg, pagenum);
            }
            // Result 9 cancels the server process and retries this page once; the retry's result
            // is final.
            if (rc==9) {
                sc.cancelProcess();
                rc = sc.getImage(jpg, pagenum);
            }
            dispatchEvent(3, rc, Integer.valueOf(pagenum));
            if (rc!=0) break;
        }
        return rc;
    }

    @Override
    public void removeEventListener(String kind, AsyncResult callback) {
        super.removeEventListener(kind, callback);
    }

    public
    int setPdfFile(SessionControl$FileInfo fi) {
        // A missing PDF returns -5 before the running worker is touched.
        if (fi.getPdfFile()==null || !fi.getPdfFile().exists()) return -5;
        abort();
        // The folder is reset because pdfConvertProc treats any existing page file as already
        // fetched, so images left from an earlier file would be reused.
        GETIMGFOLDER.mkdirs();
        FileUtility.deleteDirectory(GETIMGFOLDER);
        FileUtility.createNoImageFile(GETIMGFOLDER);
        setPriorityImage(0,1);
        mSessionControl = new SessionControl(fi,
            new SessionControl$UploadedEventListener() {
                @Override
                public void onUploaded(int rc, SessionControl ctx) {
                    dispatchEvent(2, rc,
                        ctx.getFileInfo().getTotalPage());
                }
            }
        );
        mThread = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // volatile変数をここに束縛してしまう
                    final SessionControl refsc = mSessionControl;
                    android.os.Process.setThreadPriority(
                        android.os.Process.myTid(),
                        android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // Each outcome ends in one event: 4 with the loop's result, 4 with -3 for an
                    // index or security exception, or -2 on interruption.
                    try {
                        int rc = pdfConvertProc(refsc);
                        dispatchEvent(4, rc, null);
                    } catch (IndexOutOfBoundsException e) {
                        Logger.w(TAG, "setPdfFile.Runnable exception done@1", e);
                        dispatchEvent(4, -3, null);
                    } catch (SecurityException e) {
                        Logger.w(TAG, "setPdfFile.Runnable exception done@2", e);
                        dispatchEvent(4, -3, null);
                    } catch (InterruptedException e) {
                        dispatchEvent(-2, 0, null);
                    } finally {
                        // Cancels the session this thread used, even if mSessionControl has since
                        // been replaced.
                        refsc.cancelProcess();
                    }
                }
            }
        );
        mThread.start();
        // Returns -100 at once; the real outcome arrives later through dispatchEvent from the
        // worker.
        return -100;
    }

    void setPriorityImage(int pageno, int ipp) {
        Logger.d(TAG,
            String.format("setPriorityImage(pageno=%d, ipp=%d)", pageno, ipp));
        mPrioPage = pageno;
        mPrioPageIpp = ipp;
    }
}
