/*
 * Runs one print job through a fixed sequence of hooks that subclasses fill in. printJob opens the
 * device, calls beforePages, asks each queued PageData to put its page, pads duplex back sides,
 * and ends with onPagesFinished and onJobComplete. Errors are kept as a code with a message key
 * and argument, and isAborted combines them with the controller's cancel state so each stage can
 * stop early.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.PartialProgress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import java.io.File;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

abstract class PrintContext
{
	public enum ErrorCode
	{
		NO_ERROR,
		PRINT_ERROR,
		PRINTER_CANT_OPEN,
		;
	}

	public abstract class PageData
	{
		protected PageData()
		{
		}
		
		public abstract boolean put( PrintJob job, Progress pageProgress );
		
		public abstract void destroy();
		
		
		/**
		 * printJob also calls destroy before dropping a page, so an implementation may see destroy
		 * twice and must tolerate that.
		 */
		@Override
		protected void finalize()
		{
			destroy();
		}
	}

	public PrintContext( PrintController controller )
	{
		this.controller = controller;
	}
	
	/**
	 * Must run before printJob, which wraps getProgress() in its per-page progress; each call
	 * replaces the previous object.
	 */
	public PrintJob$Progress createProgress()
	{
		progress = new _Progress();
		return progress;
	}

	public abstract void sendToPrinter( SocketAddress addr , String queue , File content );

	public PrintJob$Progress getProgress()
	{
		return progress;
	}
	
	public String getErrorKey()
	{
		return errorKey;
	}
	
	public String getErrorArgument()
	{
		return errorArgument;
	}

	public ErrorCode getErrorCode()
	{
		return errorCode;
	}

	public boolean isJobAllowed( PrintJob job )
	{
		return true;
	}
	
	public void onPageRendered( PrintJob job, int pageNo, Progress pageProgress )
	{
	}
	
	protected abstract void openDevice(PrintJob job);
	
	protected abstract void onPagesFinished(PrintJob job);
	
	protected abstract void onDuplexPage(PrintJob job);
	
	protected abstract void onJobComplete(PrintJob job);
	
	public void onJobFinished(PrintJob job) {}

	
	public boolean prepareJob( PrintJob job )
	{
		clearError();
		return true;
	}
	
	public void printJob( PrintJob job )
	{
		if( !isAborted() )
		{
			openDevice(job);
			if(!isAborted())
			{
				ArrayList pageRects  = new ArrayList();
				JobInfoWriter jobInfoWriter = new JobInfoWriter(null);
				
				final String fullSettings = jobInfoWriter.buildFullSettingsString(job);
				final String pageSettings = jobInfoWriter.buildSettingsString(job);
				
				final PrintJob$Progress progress = getProgress();
				final PrintJob$PutPageProgress putPageProgress = new PrintJob$PutPageProgress(progress);
				
				// With collation the whole page list is put once per copy, for example three
				// passes for three copies; without collation one pass is made.
				final int collation = job.isCollateEnabled() ? job.getCopies() : 1;
				final int pages = job.getSourceCount();
				
				// Each put gets an equal slice of the progress: two pages and three collated
				// copies give 1/6 per put, starting at 0, 1/6, 2/6 and so on.
				final float ratio = 1f / (pageDataList.size() * collation );
				
				int pageCount = 0;
				int current = 0;
				beforePages(job);
				for(int i = 0; i < collation ; ++i )
				{
					for( PageData page : pageDataList )
					{
						
						boolean pageRendered = page.put(job, new PartialProgress( putPageProgress , ratio * current++ , ratio ));
						if(!pageRendered){
							// A failed put sets PRINT_ERROR and leaves the inner loop; the
							// isAborted test below then ends the copy loop as well, though the
							// completion hooks still run.
							setError("ERR_PRINT_CON_PAGEDATAPUT" , "");
							break;
						}
						pageCount ++;
						pageRects.add(fullSettings);
					}
					if(isAborted())
						break;
					// odd page count in duplex mode: pad with a blank back side
					if(job.getDuplexType() != PrintSettings$DuplexType.SIMPLEX && pages % 2 != 0)
					{
						// Five source pages with two collated copies add one blank back side after
						// each copy.
						onDuplexPage(job);
						pageRects.add(pageSettings);
					}
				}
				job.setCurrentPage(pageCount);
				job.setPageRects(pageRects);
				onPagesFinished(job);
				onJobComplete(job);
			}
		}
		
		// Runs even when the job was aborted, so page data is released and the list is empty for
		// the next job.
		for( PageData page : pageDataList )
		{
			page.destroy();
		}
		pageDataList.clear();
	}
	
	public void clearError()
	{
		errorCode = ErrorCode.NO_ERROR;
	}
	
	public void setError( String errorKey , String arg )
	{
		this.errorKey = errorKey;
		this.errorArgument = arg;
		setErrorCode( ErrorCode.PRINT_ERROR );
	}
	
	public boolean hasError()
	{
		// hasError is false after a cancellation even when an error code was set, while isAborted
		// is true in both cases.
		return errorCode != ErrorCode.NO_ERROR && !isCancelled();
	}
	
	public boolean isAborted()
	{
		return errorCode != ErrorCode.NO_ERROR || isCancelled();
	}
	
	public class _Progress extends PrintJob$Progress
	{
		public _Progress()
		{
			super( PrintContext.this.getProgressValue() , PrintContext.this.getProgressCeiling() );
		}
		
		@Override
		protected void setProgress(float value) {
			if (controller != null) {
				controller.postProgress(value);
			}
		}
		
		@Override
		protected void setSecondaryProgress(float value) {
			if (controller != null) {
				controller.postSecondaryProgress(value);
			}
		}

		@Override
		public boolean isCancelled()
		{
			// wait while the controller holds the job
			while( isPaused() )
			{
				// Polls once a second, so the calling thread blocks for as long as isPaused stays
				// true.
				Util.sleepQuietly(1000);
			}
			
			return PrintContext.this.isCancelled();
		}
	}

	public void setErrorCode(ErrorCode code) {
		errorCode = code;
	}
	
	protected void addPageData(PageData page) {
		pageDataList.add(page);
	}
	
	protected void setProgressValue(float v)
	{
		progressValue = v;
	}
	
	protected float getProgressValue()
	{
		return progressValue;
	}
	
	protected float getProgressCeiling()
	{
		return 0.9f;
	}
	
	protected abstract void beforePages( PrintJob job );
	
	protected boolean isCancelled()
	{
		if( controller == null )
			return false;
		return controller.isCancelled();
	}
	
	private boolean isPaused()
	{
		if( controller == null )
			return false;
		// Pausing is read from controller.isReady(); with a null controller the job never pauses
		// or cancels.
		return controller.isReady();
	}
	
	PrintController controller;
	private ErrorCode errorCode = ErrorCode.NO_ERROR;
	private String errorKey = "";
	private String errorArgument = "";
	private float progressValue = 0;
	private PrintJob$Progress progress;
	protected List<PageData> pageDataList = new ArrayList<PageData>();
}
