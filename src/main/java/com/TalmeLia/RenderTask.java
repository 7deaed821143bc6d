/*
 * Renders one page on a background thread. doInBackground picks the file name from the format,
 * calls the matching native converter only if that file is absent, and wraps the code in a
 * RenderResult. onPostExecute hands the result to RenderQueue.onPageResult. A one-permit semaphore
 * is held while rendering so RenderQueue.cancel can wait for it through awaitIdle.
 */
package com.TalmeLia;

import android.os.AsyncTask;

import java.io.File;
import java.util.concurrent.Semaphore;

public class RenderTask extends AsyncTask<Integer, Integer, RenderResult> {

	private int resolution;
	private String pdfPath;
	private String options;
	private String outputDir;
	private String fileName;
	private RenderQueue owner;
	private int format = 0;
	/**
	 * One permit, held from before the file-existence check until the result is built.
	 */
	Semaphore semaphore = new Semaphore(1);
	
	/**
	 * options carries the font directory passed in by RenderQueue. format is compared against
	 * ImageConverter's FORMAT constants.
	 */
	RenderTask(RenderQueue owner, String pdfPath, String outputDir,
			String options, int resolution, int format) {
		this.pdfPath = pdfPath;
		this.outputDir = outputDir;
		this.owner = owner;
		this.options = options;
		this.resolution = resolution;
		this.format = format;
	}

	/**
	 * An unrecognized format returns null before the semaphore is touched.
	 */
	protected RenderResult renderPage(Integer... pageNo) {
		if(format == ImageConverter.FORMAT_PNG || format == ImageConverter.FORMAT_PNG_HIGH_RES) {
			fileName = pageNo[0].toString() + ".png";
		} else if(format == ImageConverter.FORMAT_JPEG || format == ImageConverter.FORMAT_JPEG_HIGH_RES) {
			fileName = pageNo[0].toString() + ".jpg";
		} else {
			return null;
		}
		int result = 0;
		try {
			semaphore.acquire();
			File f = new File(outputDir + File.separator + fileName);
			// An existing file skips native work and keeps result 0, so pages converted earlier
			// count as success.
			if (!f.exists()) {
				System.out.printf("creating... [%d]\n", pageNo[0]);
				// -1 stays as the result if the native call throws, since the exception is
				// swallowed below.
				result = -1;
				CBridge bridge = owner.getBridge();
				try {
					if(format == ImageConverter.FORMAT_PNG) {
                    result = bridge.createPng(pdfPath, pageNo[0],
                            resolution, options, outputDir);
					} else if(format == ImageConverter.FORMAT_PNG_HIGH_RES) {
						result = bridge.createPngHighResolution(pdfPath, pageNo[0],
                            resolution, options, outputDir);
					} else if(format == ImageConverter.FORMAT_JPEG) {
						result = bridge.createJpeg(pdfPath, pageNo[0],
								resolution, options, outputDir);
					} else if(format == ImageConverter.FORMAT_JPEG_HIGH_RES) {
						result = bridge.createJpegHighResolution(pdfPath, pageNo[0],
								resolution, options, outputDir);
					} else {
						result = 0;
					}
				}
				catch(Exception ex) {}
				// -3 is the code RenderQueue retries, so it is logged separately here.
				if(result == -3) {
					System.out.println("Failed create png image. Memory Over");
				}else if(result < 0) {
					System.out.println("Failed create png image. PageNo[" + pageNo[0] + "]res:" + result);
				}
				if (isCancelled())
					return null;
			}
			RenderResult re = new RenderResult();
			re.setPageNo(pageNo[0]);
			re.setFilePath(fileName);
			re.setResult(result);
			semaphore.release();
			return re;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Blocks until no render holds the permit, then gives it straight back.
	 */
	public void awaitIdle() {
		try {
			semaphore.acquire();
			semaphore.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skipped after cancellation, so a cancelled task never calls back into the queue.
	 */
	protected void deliverResult(RenderResult re) {
		if (isCancelled())
			return;
		System.out.println("Create Image complete.");
		owner.onPageResult(re.getPageNo(), re.getFilePath(), re.getResult());
	}

	@Override
	protected void onCancelled() {
		System.out.println("failed");
	}

	@Override
	protected RenderResult doInBackground(Integer... params) {
		return renderPage(params);
	}

	@Override
	protected void onPostExecute(RenderResult result) {
		deliverResult(result);
	}

}
