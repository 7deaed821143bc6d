/*
 * Renders one page or sheet of a PrintJob2 into a small bitmap and keeps it as a cache file for
 * preview. createDrawers makes one drawer per page in preview mode, or one per sheet otherwise,
 * all sharing one CacheFileCreator. Drawing threads wait in a static stack shared by all drawers
 * and start only while runningThreads is empty, with the most recent request taken first.
 * startDrawing queues a drawer or moves it up the queue, and destroyDrawingCache cancels or
 * dequeues it and deletes the file. Results reach callers through one-shot ResultCallback2
 * listeners.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.beltelio.prt.PrintUtil.Printing.CacheFileCreator;
import jp.co.beltelio.prt.PrintUtil.Printing.CanvasContext;
import jp.co.beltelio.prt.PrintUtil.Printing.ColorMode;
import jp.co.beltelio.prt.PrintUtil.Printing.NupMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PageBitmap;
import jp.co.beltelio.prt.PrintUtil.Printing.PageLayout;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperBox;
import jp.co.beltelio.prt.PrintUtil.Printing.PointFloat;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat;

public class PreviewDrawer {
	final static private String LOG_TAG = "PrintUtil.PreviewDrawer";
	
    private PrintJob2 printJob;
    private int pageIndex;
    private boolean previewMode;
    private boolean duplex;
	private Context context;
    private File cacheFile;
    private SizeFloat cachedPageSize;
    private CacheFileCreator cacheFileCreator;
    private HashSet listeners = new HashSet();
    /**
     * In-memory result that getDrawingCache falls back to when there is no cacheFile;
     * releaseBitmap leaves its bitmap alone.
     */
    private PageBitmap pendingDrawing;
    /**
     * Set only by destroyDrawingCache; buildDrawingCache checks it between steps to stop early.
     */
    private boolean cancelled;
    Thread drawingThread;
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by all drawers and guarded by threadLock; used as a LIFO, so the latest request is
	 * drawn first.
	 */
	private static Stack requestedThreads = new Stack();
	private static ReentrantLock threadLock = new ReentrantLock();
	/**
	 * Threads started by startPendingThreads; while it holds one, no further thread starts.
	 */
	static List runningThreads = new ArrayList();

	public PreviewDrawer(PrintJob2 job, int pageIndex, boolean previewMode, boolean duplex, CacheFileCreator cacheFileCreator, Context context) {
		this.printJob = job;
		this.pageIndex = pageIndex;
		this.previewMode = previewMode;
		this.duplex = duplex;
		this.cacheFileCreator = cacheFileCreator;
		this.context = context;
	}
	
	private static void removeRequest(Thread thread) {
		threadLock.lock();
		try {
			requestedThreads.remove(thread);
		} finally {
			threadLock.unlock();
		}
	}
	
	/**
	 * Moves a queued thread to the top of the stack. With addIfNotExist false, a thread no longer
	 * queued (already started or removed) is left alone. With true, finding it already queued is
	 * logged as an inconsistency, but it is still moved. Example: with stack [A, B] and B on top,
	 * requestThread(A, false) gives [B, A], so A starts next.
	 */
	private static void requestThread(Thread thread, boolean addIfNotExist) {
		threadLock.lock();
		try {
			if (requestedThreads.remove(thread)) {
				if (addIfNotExist) {
					Log.w(LOG_TAG, "_requestedThreads's consistency is BAD.");
				}
			} else if (! addIfNotExist) {
				return;
			}
			requestedThreads.push(thread);
		} finally {
			threadLock.unlock();
		}
		return;
	}
	
	static void kickThreads() {
		startPendingThreads();
	}
	

	private static void startPendingThreads() {
		threadLock.lock();
		try {
			// size() < 1 limits the drawers to one running thread; popping takes the most recently
			// requested one.
			while (runningThreads.size() < 1 && !requestedThreads.empty()) {
				Thread thread = (Thread)requestedThreads.pop();
				if (null != thread) {
					runningThreads.add(thread);
					thread.start();
				}
			}
		} finally {
			threadLock.unlock();
		}
	}

	/**
	 * Preview drawers keep their own index; print drawers ask printJob.pageAt which page lies at
	 * the given offset.
	 */
	public int getDrawingOrder(PointFloat offsetFromOrigin) {
		if (previewMode) {
			return pageIndex;
		}
		return printJob.pageAt(pageIndex, offsetFromOrigin);
	}
	
	public void releaseBitmap(Bitmap bitmap) {
		// A cacheFile means getDrawingCache decoded a new bitmap that the caller owns, so it is
		// recycled here; otherwise the bitmap belongs to pendingDrawing and is kept.
		if (null != cacheFile) {
			bitmap.recycle();
		}
	}

	public void drawPage(Canvas canvas, ColorMode colorMode, float scale) {
		canvas.save();
		
		// buildDrawingCache passes its fit scale here, so a page drawn in page units fills the
		// smaller bitmap.
		canvas.scale(scale, scale);
		
		SizeFloat pageSize = getPageSize();
		
		CanvasContext canvasContext = new CanvasContext(colorMode, 0, true);
		canvasContext.setCanvas(canvas);
		
		// Preview draws one cell at the origin; print mode paints a white page and renders the
		// whole sheet.
		if (previewMode) {
			PaperBox box = PaperBox.create(PointFloat.ZERO, pageSize);
			printJob.drawCell(canvasContext, pageIndex, box, false, false, duplex, null);
		}
		else
		{
			RectF rect = new RectF(0, 0, pageSize.width, pageSize.height);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawRect(rect, paint);
			
			if (printJob.isRotated())
			{
				// translate then rotate(-90) maps a point (x, y) to (y, h - x), so the sheet's
				// origin lands at the bottom-left and its x axis runs up the page.
				canvas.translate(0, pageSize.height);
				canvas.rotate(-90);
			}

			printJob.printPage(canvasContext, pageIndex, null);
		}
		
		// Restores the matrix so the scale and rotation do not leak into the caller's canvas.
		canvas.restore();
	}

	public void addListener(ResultCallback2 callback) {
        this.listeners.add(callback);
        // A drawing that is already waiting goes at once to the new listener and any others, since
        // notifyListeners then clears the set.
        if (null != this.pendingDrawing) {
        	this.notifyListeners();
        }
	}
	
	public void removeListener(ResultCallback2 callback) {
		this.listeners.remove(callback);
	}

	public void notifyListeners() {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			ResultCallback2 listener = (ResultCallback2)iterator.next();
			listener.onResult(this);
		}
		// Listeners are one-shot: each is called once, then all are dropped.
		this.listeners.clear();
	}
	
	public boolean buildDrawingCache() {
		Log.i(LOG_TAG, "buildDrawingCache: ENTER. (" + this.getPageIndex() + ")");
		if (null != this.pendingDrawing) {
			this.pendingDrawing.recycle();
			this.pendingDrawing = null;
		}
		
		final String ERROR_TAG = "buildDrawingCache: ";
		final float PREVIEW_IMAGE_SHORT_SIDE_THRESHOLD = 640;
		final SizeFloat drawingSize = new SizeFloat(this.getPageSize());
		// The min of the two ratios fits the longer side to 640 units. Example: a 595 x 842 page
		// gives min(1.076, 0.760) = 0.760, so the bitmap is 452 x 640.
		float scale = Math.min(PREVIEW_IMAGE_SHORT_SIDE_THRESHOLD / drawingSize.width, PREVIEW_IMAGE_SHORT_SIDE_THRESHOLD / drawingSize.height);
		drawingSize.width *= scale;
		drawingSize.height *= scale;
		
		Bitmap drawingCache = null;
		
		try {
			// ARGB_8888 uses 4 bytes per pixel, about 1.16 MB for 452 x 640; out-of-memory is a
			// Throwable, so it is caught here and reported as false.
			drawingCache = Bitmap.createBitmap((int)drawingSize.width, (int)drawingSize.height, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e(LOG_TAG, "Bitmap.createBitmap() failed. (" + this.getPageIndex() + ") " + e);
			return false;
		}
		if (null == drawingCache) {
			Log.e(LOG_TAG, "Bitmap.createBitmap() failed. (" + this.getPageIndex() + ") ");
			return false;
		}
		
		// cancelled is checked after each costly step, so destroyDrawingCache's join returns
		// quickly.
		if (this.cancelled)  return false;
		
		Canvas canvas = new Canvas(drawingCache);
		this.drawPage(canvas, ColorMode.Color, scale);
		if (this.cancelled)  return false;
		canvas = null;
		
		File cacheFile = this.cacheFileCreator.createBitmapFile(drawingCache, this.context);
		if (null == cacheFile) {
			Log.e(LOG_TAG, "_cacheFileCreator.create() failed. (" + this.getPageIndex() + ")");
			return false;
		}
		
		if (this.cancelled)  return false;
		// Once the bitmap is written to the file it is recycled, and only the file is kept;
		// getDrawingCache decodes it on demand.
		drawingCache.recycle();
		drawingCache = null;
		this.cacheFile = cacheFile;
		
		Log.i(LOG_TAG, ERROR_TAG + "EXIT. (" + this.getPageIndex() + ")");
		return true;
	}
	
	public void destroyDrawingCache() {
		Log.i(LOG_TAG, "destroyDrawingCache: (" + this.getPageIndex() + ")");
		// A live thread is asked to stop and joined, so it cannot write a file after cleanup; a
		// thread that is not alive is removed from the queue in case it never started.
		if (null != this.drawingThread) {
			if (this.drawingThread.isAlive()) {
				this.cancelled = true;
				PrintingHelper.joinThread(this.drawingThread);
			} else {
				removeRequest(this.drawingThread);
			}
			this.drawingThread = null;
		}
		
		if (null != this.cacheFile) {
			this.cacheFile.delete();
			this.cacheFile = null;
		}
		if (null != this.pendingDrawing) {
			this.pendingDrawing.recycle();
			this.pendingDrawing = null;
		}
	}
	
	public int getPageNumber() {
		return this.printJob.togglePage(this.pageIndex, false);
	}

	public ColorMode getColorMode() {
		return printJob.getColorMode();
	}
	
	public Bitmap getDrawingCache() {
		if (null != cacheFile) {
			// Decoding allocates a new bitmap on each call; failures, including out-of-memory,
			// return null.
			try {
				return BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), null);
			} catch (Throwable e) {
				Log.e(LOG_TAG, "getDrawingCache: BitmapFactory.decodeFile() failed. " + e);
				return null;
			}
		}
		if (null != this.pendingDrawing) {
			return this.pendingDrawing.getBitmap();
		}
		return null;
	}
	
	public boolean isRotated() {
		return printJob.isRotated();
	}

	public SizeFloat getPageSize() {
		if (null == cachedPageSize) {
			if (previewMode) {
				cachedPageSize = printJob.getCellSize(false);
				// XOR transposes the cell when its orientation differs from the page's; for
				// example, a 100 x 150 portrait cell for a landscape page becomes 150 x 100.
				if (SizeFloat.isPortraitSize(cachedPageSize) ^ printJob.isPortraitPage(pageIndex, false, true)) {
					cachedPageSize = SizeFloat.transposed(cachedPageSize);
				}
			} else {
				cachedPageSize = printJob.getPrintArea();
			}
		}
		return cachedPageSize;
	}

	public int getPageIndex() {
		return this.pageIndex;
	}
	
	public boolean isPreview() {
		return this.previewMode;
	}
	
	public void startDrawing() {
		// An existing thread is only moved to the top of the queue while it still waits; a started
		// or finished one is not queued again.
		if (this.drawingThread != null) {
			requestThread(this.drawingThread, false);
			return;
		}
		// The new thread goes on top of the stack, so it starts at once unless another drawing is
		// running.
		this.drawingThread = new WorkerThread(this);
		requestThread(this.drawingThread, true);
		startPendingThreads();
	}
	
	public boolean canUseCache() {
		// The cache is used only for page layouts in print mode with an N-up setting other than
		// _1UP.
		if ((printJob.getLayout() instanceof PageLayout) && !previewMode && (printJob.getNup() != NupMode._1UP)) {
			return true;
		}
		return false;
	}
	
	public static List createDrawers(PrintJob2 job, boolean previewMode, boolean duplex, Context context) {
		final String CACHE_BASE_FILENAME = "PreviewDrawer.cache";
		// Preview mode counts pages and print mode counts sheets; with none, null is returned
		// rather than an empty list.
		int size = previewMode ? job.getPageCount() : job.getSheetCount();
		if (0 == size) return null;

		// The creator is shared by every drawer made in this call and seeded with the current time
		// in seconds.
		CacheFileCreator cacheFileCreator = new CacheFileCreator(CACHE_BASE_FILENAME, (int)(System.currentTimeMillis() / 1000), "png");

		List drawers= new ArrayList();
		for (int i = 0; i < size; i++) 
		{
			PreviewDrawer drawer = new PreviewDrawer(job, i, previewMode, duplex, cacheFileCreator, context);
			// computes and caches the page size up front
			SizeFloat size1 = drawer.getPageSize();
			drawers.add(drawer);
		}
		
		return drawers;
	}
}
