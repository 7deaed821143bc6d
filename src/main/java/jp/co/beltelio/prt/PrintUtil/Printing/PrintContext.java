/*
 * Base for print outputs. Pages are collected as PageData through addPage, and endJob writes them
 * out in a fixed order. That order is the job header, then the session, then every stored page,
 * repeated per copy when collating, with blank pages padding odd duplex output. Session end and
 * trailer follow, then the pages are destroyed. The error state is a single code, and pause and
 * cancel come from the optional PrintController. startProgress creates the progress object that
 * feeds the controller.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class PrintContext {
	private static final String TAG = "PrintUtil.PrintContext";

	public enum ErrorCode {
		NO_ERROR,
		PRINT_ERROR,		// Print or Transfer failed.
		PRINTER_CANT_OPEN,	// Can't connect to printer, or can't authrize.
	}
	protected List<PageData> pages = new ArrayList<PageData>();
	private PrintJob.Progress progress_;
	private ErrorCode errorCode_ = ErrorCode.NO_ERROR;

	private PrintController printController_;

	protected File tempDir;

	public PrintContext() {
	}
	public PrintContext(PrintController printController) {
		printController_ = printController;
	}

	public abstract GraphicsContext getGraphicsContext();
	
	public PrintController getPrintController() {
		return printController_;
	}
	public PrintJob.Progress startProgress() {
		progress_ = this.new _Progress();
		return progress_;
	}
	public PrintJob.Progress getProgress() {
		return progress_;
	}
	public boolean beginJob(PrintJob printJob) {
		// Each job starts with the error code reset.
		clearFail();
		return true;
	}
	public void endJob(PrintJob printJob) {

		// An aborted job skips all output but still destroys its pages below.
		if (!isAborted()) {
			putJobHeader(printJob);
			if (!isAborted()) {
				printJob.setLogicalPageCountForJobInfo();
				// ページ毎のPJL情報用
				ArrayList<String> pageLests = new ArrayList<String>();
				FXPJLWriter pjlCreate = new FXPJLWriter(null);
				//TODO 全ページ同一で良さそうなんだけど、なぜ全部にセットしているのだろう
				String pageInfo = pjlCreate.createPageInfo(printJob);
				// 空白ページのPJL情報用
				String emptyPageInfo = pjlCreate.createEmptyPageInfo(printJob);
			
				int actuallyPagesCount = 0;
				PrintJob.PutPageProgress _progress = new PrintJob.PutPageProgress(getProgress());
				// 丁合い時は部数分ページを繰り返し出力する
				int multiple = printJob.isCollateOn() ? printJob.getPageCopies() : 1; 
				int pageCount = printJob.getPhysicalPageCount();

				// Each put gets an equal slice of the progress. With 6 puts, put i covers i/6 to
				// (i+1)/6.
				float sumRatio = 1.f / (pages.size() * multiple);
				int nextI = 0;
				putBeginSession(printJob);
				for (int j = 0; j < multiple; j++) {
					for (PageData pageData : pages) {
						int i = nextI++;
						if (!pageData.put(printJob, new PartialProgress(_progress, i * sumRatio, sumRatio))) {
							setFail();
							// The break only leaves the page loop, and the isAborted check below
							// then stops the copy loop.
							break;
						}
						++actuallyPagesCount;
						pageLests.add(pageInfo);
					}
					if (isAborted())
						break;
					if (printJob.getDuplexSimplex() != eDuplexSimplex.Simplex) {
						// After each copy pass, duplex output with an odd physical page count gets
						// one blank page and its empty-page PJL entry.
						if ((pageCount % 2) != 0) {
							putBlankPage(printJob);
							pageLests.add(emptyPageInfo);
						}
					}

				}
				// The count covers successful page puts only, not blank pages.
				printJob.setPhysicalPageCountForJobInfo(actuallyPagesCount);
				printJob.setPageInfo(pageLests);
				putEndSession(printJob);

				putJobTrailer(printJob);
			}
		}
		// Pages are destroyed and cleared whatever the outcome.
		for (PageData pd : pages)
			pd.destroy();
		pages.clear();
	}
	public boolean beginPage(PrintJob printJob) {
		return true;
	}

	public void endPage(PrintJob printJob) {
	}

	public void clearFail() {
		errorCode_ = ErrorCode.NO_ERROR;
	}
	public void setFail() {
		setFail(ErrorCode.PRINT_ERROR);
	}
	public void setFail(ErrorCode errorCode) {
		errorCode_ = errorCode;
	}
	public boolean isFailed() {
		// A cancellation is not counted as a failure here, while isAborted counts either.
		return errorCode_ != ErrorCode.NO_ERROR && !isCancelled();
	}
	public boolean isAborted() {
		return errorCode_ != ErrorCode.NO_ERROR || isCancelled();
	}
	public ErrorCode getErrorCode() {
		return errorCode_;
	}
	/**
	 * 一時ファイル生成
	 * @param filePrefix
	 * @return 作成したファイル
	 */
	protected File createTempFile(String filePrefix, Context context) {
		// The temp directory is created on first use and reused for later files.
		if (tempDir == null)
			tempDir = FileManager.getTempDir(filePrefix, null, context);
		return Util.createTempFile(filePrefix, null, tempDir);
	}
	/**
	 * PageData貯める用
	 * @param pageData
	 */
	protected void addPage(PageData pageData) {
		pages.add(pageData);
	}

	/** 転送処理の progress 比率 */
	protected float getTransferProgressRatio() { return .5f; }
	protected float getPagePostProcessProgressRatio() { return .9f; }


	protected abstract void putJobHeader(PrintJob printJob);
	protected abstract void putJobTrailer(PrintJob printJob);
	protected abstract void putBeginSession(PrintJob printJob);
	protected abstract void putEndSession(PrintJob printJob);
	
	protected abstract void putBlankPage(PrintJob printJob);

	protected abstract class PageData {
		/**
		 * 
		 * @param printJob
		 * @param progress
		 * @return true if write succeeded.
		 */
		public abstract boolean put(PrintJob printJob, Progress progress);
		public abstract void destroy();

		@Override
		protected void finalize() throws Throwable {
			destroy();
		}
	}
	protected class _Progress extends PrintJob.Progress {
		public _Progress() {
			super(PrintContext.this.getTransferProgressRatio(), PrintContext.this.getPagePostProcessProgressRatio());
		}
		@Override
		public boolean isCancelled() {
			// Pause中は実行を停める
			while (PrintContext.this.isPaused())
				Util.sleep(1000);
			return PrintContext.this.isCancelled();
		}
		@Override
		protected void setProgress(float progress) {
			if (printController_ != null)
				printController_.setProgress(progress);
		}
		@Override
		protected void setSecondaryProgress(float progress) {
			if (printController_ != null)
				printController_.setSecondaryProgress(progress);
		}
	}
	private boolean isPaused() {
		return printController_ == null ? false : printController_.isPaused();
	}
	protected boolean isCancelled() {
		return printController_ == null ? false : printController_.isCancelled();
	}
}
