/*
 * Runs page renders one at a time. Pages wait on a pending stack, and startNext launches a
 * RenderTask for the top page only when no task is running. Each result returns through
 * onPageResult, which clears the running task, may requeue the page, reports to the owner and
 * starts the next. Failed pages sit on a second stack that is drained only once the pending stack
 * is empty. The font directory is extracted once in the constructor and passed to every task.
 */
package com.TalmeLia;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

public class RenderQueue {
	private Stack<Integer> pendingPages;
	private Stack<Integer> failedPages;
	private RenderTask currentTask;
	private int maxRetries;
	private int currentPage;
	private int width;
	private int height;
	private CBridge bridge = null;
	private Integer pageCount;
	private String pdfPath;
	private String fontDir;
	private Context context;
	private int lastPage = 0;
	private int retryCount = 0;
	private String outputDir;
	
	private ImageConverter owner;

	public RenderQueue(ImageConverter owner, Context context, String pdfPath,
			String outputDir, int width, int height) {
		this.pdfPath = pdfPath;
		this.outputDir = outputDir;
		this.context = context;
		this.bridge = null;
		bridge = CBridge.getInstance();
		fontDir = extractFont();
		// The native page count is read at construction using the extracted font directory.
		this.pageCount = bridge.getPageCount(pdfPath, fontDir, outputDir);

		currentTask = null;
		pendingPages = new Stack<Integer>();
		failedPages = new Stack<Integer>();
		// Caps the size of the failed stack, not the number of attempts per page.
		maxRetries = 3;
		currentPage = 0;
		this.width = width;
		this.height = height;
		this.owner = owner;
	}

	/**
	 * Tries to create the parent with a single-level mkdir, and recurses to build the ancestors
	 * first if that fails. Returns whether the final directory itself was newly created.
	 */
	private boolean makeDirs(String path) {
		File file = new File(path);
		File fileParent = file.getParentFile();

		if (!fileParent.exists()) {
			if (!fileParent.mkdir()) {
				this.makeDirs(fileParent.getPath());
			}
		}
		return file.mkdir();
	}

	/**
	 * Synchronized so the running-task check and the assignment of a new task cannot interleave
	 * between callers.
	 */
	private synchronized void startNext() {
		if (currentTask != null) {
			System.out.println("Running thread.");
			return;
		}

		Integer pageNo;

		if (pendingPages.empty()) {
			if (failedPages.empty()) {
				System.out.println("Empty stack.");
				return;
			}
			// currentPage marks a page taken from the failed stack; if it fails again,
			// onPageResult does not push it back onto that stack.
			pageNo = failedPages.pop();
			currentPage = pageNo;
			System.out.println("ReCreate Image. PagaNo [" + pageNo + "]");
		} else {
			pageNo = pendingPages.pop();
		}

		// width and height become RenderTask's resolution and format.
		currentTask = new RenderTask(RenderQueue.this, pdfPath, outputDir,
				fontDir, width, height);

		System.out.println("Create Image.");
		currentTask.execute(pageNo);
	}

	public int countPages(String path, String resDir) {
		return bridge.getPageCount(path, fontDir, resDir);
	}

	/**
	 * Clears both stacks first so nothing new starts. awaitIdle then waits for an in-progress
	 * render to release its permit before the task is cancelled. The null that follows makes any
	 * late onPageResult return early.
	 */
	public void cancel() {
		pendingPages.clear();
		failedPages.clear();
		if (currentTask != null) {
			currentTask.awaitIdle();
			currentTask.cancel(true);
		}

		currentTask = null;
	}

	public void onPageResult(int pageNo, String filePath, int result) {
		// Returns early when no task is tracked, as after cancel.
		if (currentTask == null) {
			return;
		}
		boolean reCreate = false;
		if (result < 0) {
			// A failed page not already on retry from the failed stack is pushed there, dropping
			// the oldest entry beyond maxRetries, and is not reported yet.
			if (pageNo != currentPage) {
				currentPage = 0;
				failedPages.push(pageNo);
				System.out.println("Pushing ReCreateStack. ReCreat PageNo : "
						+ pageNo);
				if (failedPages.size() > maxRetries) {
					failedPages.remove(0);
				}
				reCreate = true;
			}
			// On -3, the page is reinserted at the bottom of the pending stack, so it runs after
			// all other pending pages. This happens for up to three attempts while it stays the
			// tracked lastPage. On the next -3 for that page both stacks are cleared and tracking
			// resets. A -3 for a different page while one is tracked is not requeued here. Any
			// other failure code resets the tracking.
			if (result == -3) {
				if (lastPage == 0 && retryCount <= 0) {
					lastPage = pageNo;
					retryCount = 1;
					pendingPages.add(0, lastPage);
					reCreate = true;
				} else if (lastPage == pageNo && retryCount < 3) {
					pendingPages.add(0, lastPage);
					retryCount++;
					reCreate = true;
				} else if (lastPage == pageNo && retryCount == 3) {
					pendingPages.clear();
					failedPages.clear();
					retryCount = 0;
					lastPage = 0;
				}
			} else {
				retryCount = 0;
				lastPage = 0;
			}
		}

		// Cleared before startNext so the next page can launch.
		currentTask = null;

		// Results that are not being retried are forwarded, with outputDir joined to the task's
		// file name.
		if (!reCreate) {
			owner.reportProgress(result, pageNo, outputDir + File.separator + filePath);
		}

		System.out.println("GC Running.");
		// Requests garbage collection between pages, before the next render starts.
		System.gc();
		startNext();
	}

	/**
	 * Pushes and then tries to start; if a task is running, the page waits on the stack.
	 */
	public void enqueuePage(Integer pageNo) {
		pendingPages.push(pageNo);
		System.out.println("Stack push." + Integer.toString(pendingPages.size()));
		startNext();
	}

	/**
	 * Copies the font asset into app file storage on first use and returns its path; later calls
	 * find the file and return at once. On a read, write or close error it deletes the partial
	 * file and returns null.
	 */
	public String extractFont() {

		String lib_path = context.getFilesDir() + "/lib/GingaFont";
		File fileLib = new File(lib_path);
		if (fileLib.exists()) {
			return fileLib.getPath();
		}

		InputStream it = null;
		OutputStream os = null;

		try {
			int len = 0;
			byte buf[] = new byte[16384];
			it = context.getAssets().open("GingaFont");
			File fileParent = fileLib.getParentFile();
			if (!fileParent.exists()) {
				this.makeDirs(fileParent.getPath());
			}
			os = new FileOutputStream(fileLib);
			// Copies in 16 KB blocks until read returns 0 or less.
			while ((len = it.read(buf, 0, buf.length)) > 0) {
				os.write(buf, 0, len);
			}
		} catch (IOException e) {
			fileLib.delete();
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					fileLib.delete();
					return null;
				}
			}
		}
		return fileLib.getPath();
	}

	public CBridge getBridge() {
		return this.bridge;
	}
}
