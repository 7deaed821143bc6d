/*
 * Background worker that post-processes scanned page images in the order they are queued. A
 * producer calls checkScanImage for each page, which appends the file, its corner info and its
 * short-edge flag to parallel synchronized lists and then raises mPageCount. run polls that
 * counter, handles the entry at its own running index and lowers the counter. After finishScan,
 * run exits once the counter is zero, sets the processed flag and calls the listener on this
 * thread.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.BitmapFactory;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ThreadCheckScanImage extends Thread implements BrEnvironment {
	private static final String TAG = "ThreadCheckScanImage";
	private Exception exception = null;
	SCANPARAM m_cScnPrm = null;
    /**
     * Parallel lists indexed by page order: entry n of each list belongs to the same page. Entries
     * are never removed, so run reads them with its own counter.
     */
    List mcImageCornerInfo = Collections.synchronizedList(new LinkedList());
    List mfInputFile = Collections.synchronizedList(new LinkedList());
	ScanImageProcessor scanImageProcessor = ScanImageProcessor.getInstance();
	int m_nScanStatus = 0;
	int m_lBlockLines = 0;
    boolean mbCheckImage = false;
    boolean mbBlankCheckEnable = false;
    boolean mbDeskewEnable = false;
    List mbCheckShortEdge = Collections.synchronizedList(new LinkedList());
    boolean mbFinishScan = false;
    boolean mbFinishPrcsImg = false;
    /**
     * Number of queued pages that run has not yet handled; volatile so the polling loop sees
     * increments made on the producer thread.
     */
    volatile int mPageCount = 0;

	private final Runnable listener;


	/**
	 * Only the completion callback is kept from the arguments.
	 */
	public ThreadCheckScanImage(Runnable lnr, String[] ss, ScanSettingInfo info) {
		this.listener = lnr;
		this.mPageCount = 0;
		this.mbFinishScan = false;
	}

	public void cancel() {
	}

    public void checkScanImage(File fileScanImg, ImageCornerInfo corInfo,
                               boolean blankChk, boolean deskewChk,
                               boolean cornerRemoval)
    {
        this.mcImageCornerInfo.add(corInfo);
        this.mfInputFile.add(fileScanImg);
        this.mbCheckImage = true;
        this.mbBlankCheckEnable = blankChk;
        this.mbDeskewEnable = deskewChk;
        this.mbCheckShortEdge.add(cornerRemoval);
        // Raised last, so run() sees the page only after its list entries exist.
        synchronized (this) {
            ++this.mPageCount;
        }
        Logger.d(TAG, "checkScanImage " + String.valueOf(this.mPageCount));
    }

    /**
     * Becomes true just before the listener runs, once finishScan has been called and no queued
     * pages remain.
     */
    public boolean finishPrcsImg() {
        return this.mbFinishPrcsImg;
    }

    /**
     * Call after the last checkScanImage; once run has returned, pages queued later are not
     * processed.
     */
    public void finishScan() {
        this.mbFinishScan = true;
    }

	public Exception getExcieption() {
		return this.exception;
	}

	/**
	 * Busy-polls without sleeping: it processes a page whenever the counter is positive, and
	 * otherwise exits only after finishScan has been called.
	 */
	public void run() {
    	int nCnt = 0;
        this.mbFinishPrcsImg = false;
        while(true) {
    		if(this.mPageCount > 0) {
                File fileScanImg = (File)this.mfInputFile.get(nCnt);
                // Temporary output path: the work folder path followed by the page index padded to
                // five digits, so index 3 gives a name ending in 00003.jpg.
                File fileMaskScanImg = new File(BrFolder.mExternalWorkFolder.getPath() + String.format("%05d", nCnt) + ".jpg");
                // Missing or empty files are skipped but still counted, so the index stays aligned
                // with the lists.
                if(fileScanImg.exists() && fileScanImg.length() > 0) {

                    // A file left over at this path is replaced by an empty one before processing.
                    if(fileMaskScanImg.exists()) {
                        fileMaskScanImg.delete();
                        try {
							fileMaskScanImg.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
                    }

                    // Each corner coordinate is clamped at 0 before it is passed on; for example a
                    // right-top X of -12 becomes 0.
                    int nRightTopX = ((ImageCornerInfo)this.mcImageCornerInfo.get(nCnt)).mnRightTopX;
                    if(nRightTopX < 0) {
                        nRightTopX = 0;
                    }

                    int nRightTopY = ((ImageCornerInfo)this.mcImageCornerInfo.get(nCnt)).mnRightTopY;
                    if(nRightTopY < 0) {
                        nRightTopY = 0;
                    }

                    this.scanImageProcessor.setRightTop(nRightTopX, nRightTopY);
                    int nLeftTopX = ((ImageCornerInfo)this.mcImageCornerInfo.get(nCnt)).mnLeftTopX;
                    if(nLeftTopX < 0) {
                        nLeftTopX = 0;
                    }

                    int nLeftTopY = ((ImageCornerInfo)this.mcImageCornerInfo.get(nCnt)).mnLeftTopY;
                    if(nLeftTopY < 0) {
                        nLeftTopY = 0;
                    }

                    this.scanImageProcessor.setLeftTop(nLeftTopX, nLeftTopY);
                    int nRightBottomX = ((ImageCornerInfo)this.mcImageCornerInfo.get(nCnt)).mnRightBottomX;
                    if(nRightBottomX < 0) {
                        nRightBottomX = 0;
                    }

                    int nRightBottomY = ((ImageCornerInfo)this.mcImageCornerInfo.get(nCnt)).mnRightBottomY;
                    if(nRightBottomY < 0) {
                        nRightBottomY = 0;
                    }

                    this.scanImageProcessor.setRightBottom(nRightBottomX, nRightBottomY);
                    int nLeftBottomX = ((ImageCornerInfo)this.mcImageCornerInfo.get(nCnt)).mnLeftBottomX;
                    if(nLeftBottomX < 0) {
                        nLeftBottomX = 0;
                    }

                    int nLeftBottomY = ((ImageCornerInfo)this.mcImageCornerInfo.get(nCnt)).mnLeftBottomY;
                    if(nLeftBottomY < 0) {
                        nLeftBottomY = 0;
                    }

                    this.scanImageProcessor.setLeftBottom(nLeftBottomX, nLeftBottomY);
                    // These extents feed only the debug log below.
                    int nHeightmax = nLeftBottomY > nRightBottomY?nLeftBottomY:nRightBottomY;
                    int nHeightmin = nLeftTopY > nRightTopY?nRightTopY:nLeftTopY;
                    int nWidthmin = nLeftTopY > nLeftBottomY?nLeftBottomX:nLeftTopX;
                    int nWidthmax = nRightTopY > nRightBottomY?nRightTopX:nRightBottomX;
                    Logger.d("ThreadCheckScanImage", "Width is " + String.valueOf(nWidthmax - nWidthmin) + " Height is " + String.valueOf(nHeightmax - nHeightmin));
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Reads only the image dimensions without decoding the pixels, so the
                    // processor gets the original width and height.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fileScanImg.getPath(), opts);
                    this.scanImageProcessor.checkBlankAndDeskew(fileMaskScanImg.getPath(), fileScanImg.getPath(), opts.outWidth, opts.outHeight, false, true, (Boolean)this.mbCheckShortEdge.get(nCnt));

                    // Replaces the scanned file with the processed result, so callers keep using
                    // the original path.
                    fileMaskScanImg.renameTo(fileScanImg);
                }

                ++nCnt;
    			// Decrements under the same lock as the producer's increment, so concurrent
    			// updates are not lost.
    			synchronized (this) {
    				--this.mPageCount;
    			}
    		} else if(this.mbFinishScan) {
                this.mbFinishPrcsImg = true;
    			// The callback runs on this worker thread, not on the caller's thread.
    			this.listener.run();
    	        return;
    		}
    	}
	}
}
