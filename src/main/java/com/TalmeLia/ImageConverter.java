/*
 * Front end for turning PDF pages into image files. The constructor checks its inputs and builds a
 * RenderQueue; page requests are pushed onto that queue, and results come back through
 * reportProgress to the listener. The width and height arguments end up as RenderTask's resolution
 * and format selector.
 */
package com.TalmeLia;

import android.content.Context;

import java.io.File;

public class ImageConverter {
	public static int STATUS_NONE = 0;
	public static int STATUS_FILE_MISSING = 1;
	public static int STATUS_NOT_READY = 3;

	public static int FORMAT_PNG = 0;
	public static int FORMAT_PNG_HIGH_RES  = 1;
	public static int FORMAT_JPEG = 2;
	public static int FORMAT_JPEG_HIGH_RES  = 3;
	
	public ConversionListener listener;
	private int resolution = 300;
	private int quality = 0;
	private RenderQueue renderer = null;
	private int convertedCount = 0;
	private int requestCount = 0;

	private String pdfPath;
	private String outputDir;
	private Context context;

	public ImageConverter(ConversionListener listener, Context context,
			final String pdfPath, String outputDir, int width, int height) {

		// Returns early, leaving every field at its default and no queue built.
		if(listener==null||pdfPath==null||outputDir==null) {
			return;
		}
		File pdfFile = new File(pdfPath);
		this.context = context;
		this.pdfPath = pdfPath;
		this.outputDir = outputDir;
		this.resolution = width;
		this.quality = height;
		this.listener = listener;

		// A missing file is reported once here, and the queue also stays unset.
		if (!pdfFile.exists()) {
			reportProgress(STATUS_FILE_MISSING, 0, null);
			return;
		}
		this.renderer = new RenderQueue(this, this.context, this.pdfPath,
				this.outputDir, this.resolution, this.quality);
	}

	public int getPageCount() {
		if (renderer == null) {
			reportProgress(STATUS_NOT_READY, 0, null);
			return 0;
		}
		CBridge bridge = renderer.getBridge();
		String fontDir = renderer.extractFont();
		return bridge.getPageCount(pdfPath, fontDir, outputDir);
	}

	/**
	 * Pages go onto a stack, and the first one starts at once if no task is running. Example with
	 * from == to == 0 and 4 pages: page 1 starts, then 4, 3 and 2 are pushed, so they pop as 2, 3,
	 * 4. A range from 3 to 6 likewise runs 3, 4, 5, 6. requestCount counts every page but the
	 * first.
	 */
	public void convertRange(int from, int to) {
		if (renderer == null) {
			reportProgress(STATUS_NOT_READY, 0, null);
			return;
		}
		int cnt = renderer.countPages(pdfPath, outputDir);
		if (from == to) {
			// from == to == 0 asks for every page.
			if (from == 0) {
				renderer.enqueuePage(1);
				while (cnt != 1) {
					requestCount++;
					renderer.enqueuePage(cnt--);
				}
			} else {
				requestCount++;
				renderer.enqueuePage(from);
			}
		} else {
			renderer.enqueuePage(from);
			while (to != from) {
				requestCount++;
				renderer.enqueuePage(to--);
			}
		}
	}

	/**
	 * Counts every callback, including status reports.
	 */
	public void reportProgress(int result, int page, String filename) {
		convertedCount++;
		listener.onPageConverted(context, result, page, filename);
	}

	/**
	 * Without a queue this reports STATUS_NOT_READY instead of cancelling.
	 */
	public void cancel() {
		if (renderer == null) {
			reportProgress(STATUS_NOT_READY, 0, null);
			return;
		}
		renderer.cancel();
	}

}
