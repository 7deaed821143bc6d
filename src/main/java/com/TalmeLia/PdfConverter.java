/*
 * Entry point that turns pages of a PDF file into images and reports each page to a
 * ConversionListener. The constructor checks its arguments and the file, then builds an
 * ImageConverter with itself as that converter's listener. convert, convertSync, stopConvert and
 * getPageCount delegate to that converter, or report RESULT_NOT_INITIALIZED when it was never
 * built. Each finished page comes back through onPageConverted, which goes through callback to the
 * caller's listener together with the stored Context. Pages are queued one at a time through
 * convertRange.
 */
package com.TalmeLia;

import android.content.Context;

import java.io.File;

public class PdfConverter implements ConversionListener {

	/**
	 * Function codes that choose format and resolution; CreateImage maps each one to a render call
	 * and a file extension.
	 */
	public static int FUNC_CREATE_PNG = 0;
	public static int FUNC_CREATE_PNG_HIGH_RESO = 1;
	public static int FUNC_CREATE_JPG = 2;
	public static int FUNC_CREATE_JPG_HIGH_RESO = 3;
	public static int DEFAULT_FORMAT = FUNC_CREATE_PNG;
	
	public static int RESULT_SUCCESS = 0; 				/** 正常終了 */
	public static int RESULT_INVALID_ARG = 1; 			/** 引数が不正 */
	public static int RESULT_SUCCESS_AND_LAST_PAGE = 2; /** 正常終了且つ最終ページ */
	public static int RESULT_NOT_INITIALIZED = 3; 		/** 未初期化 */
		
	private String orgDocFileName;			
	private String outFileName;

	private int outputResolution = 300;
	private int outputFunction = 0;
	
	public ConversionListener convCallback;
	private ImageConverter imgConv = null;
	private int ConvertedPageNum = 0;
	private int ConvertPageNum = 0;
	private Context context;

	/**
	 * 引数で渡されるコールバックに、引数で渡されたPDFファイルを画像へ変換する
	 * @param callback
	 * @param _context
	 * @param orgDocFileName
	 * @param outputImgFilePath
	 * @param outputResolution
	 * @param outputFunction
	 */
	public PdfConverter(ConversionListener callback, Context _context, String orgDocFileName, String outputImgFilePath, int outputResolution, int outputFunction) {
		this.convCallback = callback;
		// With a null argument no ImageConverter is built, so every later call reports
		// RESULT_NOT_INITIALIZED.
		if(callback == null || orgDocFileName == null || outputImgFilePath == null) {
			return;
		}
		File pdf = new File(orgDocFileName);
		context = _context;
		this.orgDocFileName = orgDocFileName;
		this.outFileName = outputImgFilePath;
		this.outputResolution = outputResolution;
		this.outputFunction = outputFunction;
		this.convCallback = callback;

		// A missing file is reported to the listener at once, with page 0 and a null path.
		if(!pdf.exists()) {
			callback(RESULT_INVALID_ARG, 0, null);
		}
		else {
			imgConv = new ImageConverter(PdfConverter.this, context, orgDocFileName, outputImgFilePath, this.outputResolution, this.outputFunction);
		}
	}
	
	public void convert(int StartPage, int EndPage){

		if(imgConv == null) {
			callback(RESULT_NOT_INITIALIZED, 0, null);
			return;
		}
		
		int i = 0;
		int PageNum = imgConv.getPageCount();
		
		// Start and end both 0 mean the whole document: page 1 is queued first, then the rest from
		// the last page down. For example, 3 pages are queued as 1, 3, 2.
		if (StartPage == EndPage) {
			if(StartPage == 0){
				imgConv.convertRange(1, 1);
				for(i = PageNum; i != 1; i--){
					ConvertPageNum++;
					imgConv.convertRange(i, i);
				}
			}
			else {
				ConvertPageNum++;
				imgConv.convertRange(StartPage, StartPage);
			}				
		} else {
			// For a range such as 2 to 5, the queue order is 2, 5, 4, 3.
			imgConv.convertRange(StartPage, StartPage);
			// Assumes EndPage is above StartPage; if it is lower, only StartPage is queued.
			for (i = EndPage; i > StartPage; i--) {
				ConvertPageNum++;
				imgConv.convertRange(i, i);
			}
		}
	}

	
	/**
	 * Handles only single-page and whole-document requests; a request whose start and end differ
	 * queues nothing.
	 */
	public void convertSync(int StartPage, int EndPage){

		if(imgConv == null) {
			callback(RESULT_NOT_INITIALIZED, 0, null);
			return;
		}
		
		int i = 0;
		int PageNum = imgConv.getPageCount();
		
		if (StartPage == EndPage) {
			if(StartPage == 0){
				imgConv.convertRange(1, 1);
				for(i = PageNum; i != 1; i--){
					ConvertPageNum++;
					imgConv.convertRange(i, i);
				}
			}
			else {
				ConvertPageNum++;
				imgConv.convertRange(StartPage, StartPage);
			}				
		}
	}
		
	public void stopConvert() throws InterruptedException {
		if(imgConv == null) {
			callback(RESULT_NOT_INITIALIZED, 0, null);
			return;
		}
		imgConv.cancel();
	}

	/**
	 * Returns 0 when not initialized, after the listener has been told.
	 */
	public int getPageCount() {
		int pageNum = 0;
		if(imgConv == null) {
			callback(RESULT_NOT_INITIALIZED, 0, null);
		}
		else {
			pageNum = imgConv.getPageCount();
		}
		return pageNum;
	}
	
	@Override
	public void onPageConverted(Context context, int result, int page, String filePath) {
		callback(result, page, filePath);
	}

	public void callback(int Result, int PageNum, String FilePath){
		// Counts every report that passes through here, including error reports, not only rendered
		// pages.
		ConvertedPageNum++;
		this.convCallback.onPageConverted(context, Result, PageNum, FilePath);
		
	}
	

}
