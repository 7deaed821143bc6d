/*
 * Renders one page of a document to a PNG or JPEG file on a background thread and reports the
 * result to the owning ImageConverter. The task is run with a page number. doInBackground picks
 * the file extension from the function code and skips rendering when the target file already
 * exists. Otherwise it calls the matching render method on imgConv.getLibcb(), then packs the page
 * number, file name and result code into a PageImageInfo. Unless the task was cancelled,
 * onPostExecute passes that info to imgConv.CompleteCerateImage. A one-permit semaphore held
 * during the work lets waitConvert block a caller until the page is done.
 */
package com.TalmeLia;

import android.os.AsyncTask;

import java.io.File;
import java.util.concurrent.Semaphore;

public class CreateImage extends AsyncTask<Integer, Void, PageImageInfo> {

	private String orgDocFileName;			
	private String outputImgFilePath;
	private String ginga;
	private int outputResolution;
	private int outputFunction;
	private ImageConverter imgConv;
	private String outFileName;
	/**
	 * One permit, held by doInBackground while it works; waitConvert acquires and at once releases
	 * it, so it only waits for that work to finish.
	 */
	Semaphore semaphore = new Semaphore(1);

	CreateImage(ImageConverter imgConv, String orgDocFileName, String outputImgFilePath, String ginga, int outputResolution, int outputFunction) {
		this.orgDocFileName = orgDocFileName;
		this.outputImgFilePath = outputImgFilePath;
		this.imgConv = imgConv;
		this.ginga = ginga;
		this.outputResolution = outputResolution;
		this.outputFunction = outputFunction;
	}
	
	// method on thread process
	@Override
	protected PageImageInfo doInBackground(Integer... params) {

		// The output extension follows the function code; any other code yields null, which
		// onPostExecute skips.
		if(outputFunction == PdfConverter.FUNC_CREATE_PNG || outputFunction == PdfConverter.FUNC_CREATE_PNG_HIGH_RESO){
			// For example, page 5 with a PNG code gives "5.png", which is joined below to
			// outputImgFilePath with the platform separator.
			outFileName = params[0].toString() + ".png";
		}
		else if(outputFunction == PdfConverter.FUNC_CREATE_JPG || outputFunction == PdfConverter.FUNC_CREATE_JPG_HIGH_RESO){
			outFileName = params[0].toString() + ".jpg";
		}
		else {
			return null;
		}
		
		PageImageInfo pageImgInfo = null;
		// Stays 0 when the file already exists, so a page rendered earlier is reported with result
		// 0 and is not rendered again.
		int res = 0;
		
		try {
			semaphore.acquire();

			File pageFile = new File(outputImgFilePath + File.separator + outFileName);
			if(!pageFile.exists()) {
				System.out.printf("creating... [%d]\n", params[0]);
				
				try {
					if(outputFunction == PdfConverter.FUNC_CREATE_PNG) {
						/* create PNG image */
						res = imgConv.getLibcb().createPng(orgDocFileName, params[0], outputResolution, ginga, outputImgFilePath);
					}
					else if(outputFunction == PdfConverter.FUNC_CREATE_PNG_HIGH_RESO) {
						/* create PNG (high quality) image */
						res = imgConv.getLibcb().createPngHighResolution(orgDocFileName, params[0], outputResolution, ginga, outputImgFilePath);
					}
					else if(outputFunction == PdfConverter.FUNC_CREATE_JPG){
						/* create JPEG image */
						res = imgConv.getLibcb().createJpeg(orgDocFileName, params[0], outputResolution, ginga, outputImgFilePath);
					}
					else if(outputFunction == PdfConverter.FUNC_CREATE_JPG_HIGH_RESO){
						/* create JPEG (high quality) image */
						res = imgConv.getLibcb().createJpegHighResolution(orgDocFileName, params[0], outputResolution, ginga, outputImgFilePath);
					}
				}
				catch(Exception e) {
					// An exception from any render call is turned into -1 and logged below as a
					// general failure.
					res = -1;
				}
				
				if(res == -3) {
					// Memory over
					System.out.println("Failed create png image. Memory Over");
				}
				else if(res < 0) {
					System.out.println("Failed create png image. PageNo[" + params[0] + "]res:" + res);	
				}
				
				// A cancel during rendering drops the result, so onPostExecute gets null.
				if(isCancelled()) {
					return null;
				}
			}		

			pageImgInfo = new PageImageInfo();
			pageImgInfo.setPageNo(params[0]);
			pageImgInfo.setPageFileName(outFileName);
			// The render method's raw result code is passed on to the listener; negative values
			// are the failures logged above, with -3 meaning out of memory.
			pageImgInfo.setFailed(res);
			
			semaphore.release();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		return pageImgInfo;
	}

	/**
	 * Blocks the calling thread while this instance's doInBackground holds the permit; if the task
	 * has not started yet, it returns at once.
	 */
	public void waitConvert() {
		try {
			semaphore.acquire();
			semaphore.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// method after end of thread process
	@Override
	protected void onCancelled() {
		System.out.println("failed");
	}

	@Override
	protected void onPostExecute(PageImageInfo pageImgInfo) {
		// Null comes from an unknown function code or from a cancel inside doInBackground.
		if (isCancelled() == false && pageImgInfo != null) {
			System.out.println("Create Image complete.");
			imgConv.CompleteCerateImage(pageImgInfo.getPageNo(), pageImgInfo.getPageFileName(), pageImgInfo.getFailed());
		}
	}

}
