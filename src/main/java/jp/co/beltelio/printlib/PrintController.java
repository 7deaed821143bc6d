/*
 * Drives one print run: doPrint validates the source files and their format, checks the printer
 * connection and resolves the printer. It then creates and opens a spool file and picks a job and
 * print context from the file type or the printer's language. It checks the output sizes, renders
 * into the spool file, transfers it unless the context aborted, and deletes it. Each failure
 * returns an Error value, and most also record a key/argument pair in status through setStatus, so
 * the latest failure's text is what remains. start stores the end listener and launches a worker
 * thread; finish joins that thread and then calls the listener.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

class PrintController {
	final private int maxProgress = 100;

	/**
	 * Source files held as java.io.File elements; checkFilesExist and checkSourceFormat cast each
	 * element to File.
	 */
	private List sourceFiles;
	protected Thread thread;
	private PrintSettings settings;
	/**
	 * Set by cancel and read through isCancelled; doPrint itself never reads it.
	 */
	protected boolean cancelled;
	protected StatusChangeListener statusListener;
	/**
	 * Bound to the main looper, so runnables from postProgress and postSecondaryProgress run on
	 * the main thread whatever thread posts them.
	 */
	protected Handler handler;

	private PrintJob printJob = null;
	private PrintContext printContext;
	protected OutputTarget outputTarget;
	/**
	 * Lower-case extension of the first source file, set by checkSourceFormat; doPrint reads it
	 * for isSupportFormat and for the direct-versus-rendered choice, so the format check must pass
	 * first.
	 */
	String fileType = null;
	protected PrintController$OnEndPrintListener endPrintListener;
	/**
	 * Two slots: index 0 holds the status key and index 1 its argument; setStatus keeps both
	 * non-null.
	 */
	protected String[] status = new String[2];

	public PrintController(StatusChangeListener listener, OutputTarget outputTarget, List sourceFiles,
			PrintSettings settings)
	{	
		handler = new Handler(Looper.getMainLooper());
		this.statusListener = listener;
		this.outputTarget = outputTarget;
		this.sourceFiles = sourceFiles;
		this.settings = settings;
		// Both slots start as empty strings, so readers see no null before any failure is
		// recorded.
		setStatus("", "");
	}

	PrintController$Error doPrint(Context context) {
		FileOutputStream fos;

		// Both source checks record their own status key on failure, so doPrint only returns the
		// code here.
		if (!checkFilesExist(sourceFiles)) {
			return PrintController$Error.invalid_source_file;
		}

		if (!checkSourceFormat(sourceFiles)) {
			return PrintController$Error.invalid_source_file;
		}

		// A null message means the connection check passed; any other value is kept as the status
		// argument.
		String message = this.outputTarget.checkConnectionWithErrorString();
		if (message != null) {
			setStatus("ERR_CHECK_CONNECTION", message);
			return PrintController$Error.printer_not_responded;
		}

		PrintController$PrinterInfo printer = this.outputTarget.resolvePrinter();
		if (printer == null) {
			setStatus("ERR_RESOLVE_ADDRESS_FAILED", "");
			return PrintController$Error.resolve_address_failed;
		}

		Log.i("PrintUtil.PrintController", "address=" + printer.address);
		Log.i("PrintUtil.PrintController", "printLanguageType=" + printer.printerLanguageType);
		
		if (!this.outputTarget.isSupportFormat(fileType)) {
			setStatus("ERR_INVALID_PDL_SOURCE", "");
			return PrintController$Error.print_failed;
		}
		if (!this.outputTarget.createSpoolFile()) {
			setStatus("ERR_FILE_IO", "Failed to create temporary file");
			return PrintController$Error.err_file_io;
		}
		
		// The stream opened here is handed to whichever print context is chosen below.
		fos = this.outputTarget.openSpoolFile();
		if (fos == null) {
			setStatus("ERR_FILE_IO", "Failed to open file stream");
			return PrintController$Error.err_file_io;
		}

		// pdlType is read later by checkMediaTypes to validate the requested paper sizes against
		// the chosen output.
		OutputTarget.PDLType pdlType;
		// pdf, xdw and xbd go through a FilePrintJob with a ContentsBridgeContext and DIRECT
		// output, whatever the printer's language; every other accepted type is rendered by a
		// context chosen from the printer's language.
		if (fileType.equals("pdf")) {
			this.printJob = new FilePrintJob(sourceFiles, this.settings);

			this.printContext = new ContentsBridgeContext(this, context, fos);
			this.printJob.setLanguageType(ePrintLanguageType.PDF);
			pdlType = OutputTarget.PDLType.DIRECT;
		}else if (fileType.equals("xdw")) {
			this.printJob = new FilePrintJob(sourceFiles, this.settings);
			
			this.printContext = new ContentsBridgeContext(this, context, fos);
			this.printJob.setLanguageType(ePrintLanguageType.XDW);
			pdlType = OutputTarget.PDLType.DIRECT;
		} else if (fileType.equals("xbd")) {
			this.printJob = new FilePrintJob(sourceFiles, this.settings);
			
			this.printContext = new ContentsBridgeContext(this, context, fos);
			this.printJob.setLanguageType(ePrintLanguageType.XBD);
			pdlType = OutputTarget.PDLType.DIRECT;
		} else {
			this.printJob = new PrintJob(sourceFiles, this.settings);
	
			// PrinterCapabilityにより PrintContext 決定
			switch(printer.printerLanguageType) {
				// HBPL_AIO pairs with HBPL_JBIG output, PCL with PCL, and HBPL_SFP with HBPL_ALLA.
				case HBPL_AIO:
					this.printContext = new AioPrintContext(this, context, fos);
					this.printJob.setLanguageType(ePrintLanguageType.HBPL_AIO);
					pdlType = OutputTarget.PDLType.HBPL_JBIG;
					break;
				case PCL:
					this.printContext = new Pcl6PrintContext(this, context, fos);
					this.printJob.setLanguageType(ePrintLanguageType.PCL);
					pdlType = OutputTarget.PDLType.PCL;
					break;
				case HBPL_SFP:
					this.printContext = new HbplSfpContext(this, context, fos);
					this.printJob.setLanguageType(ePrintLanguageType.HBPL_SFP);
					pdlType = OutputTarget.PDLType.HBPL_ALLA;
					break;
				// Any other printer language ends the run as print_failed, with the language name
				// as the status argument.
				default:
					setStatus("UNSUPPORTED_PDL", printer.printerLanguageType.toString());
					return PrintController$Error.print_failed;
			}
		}

		// Runs after the spool file is opened, so an early return here closes and deletes it first.
		if (!checkOutputSizeCount(sourceFiles, settings)) {
			Log.e("PrintUtil.PrintController", "isListSizeValid() failed");
			this.outputTarget.closeSpoolFile();
			this.outputTarget.deleteSpoolFile();
			return PrintController$Error.illegal_print_parameter;
		}

		if(!checkMediaTypes(settings, pdlType)) {
			Log.e("PrintUtil.PrintController", "isOutputSizeValid() failed");
			this.outputTarget.closeSpoolFile();
			this.outputTarget.deleteSpoolFile();
			return PrintController$Error.illegal_print_parameter;
		}

		// The target's transfer progress ratio is given to the context before rendering starts.
		this.printContext.setProgressValue(this.outputTarget.geTransferProgressRatio());
		this.printJob.print(this.printContext);
		// Rendering finishes and the spool file is closed before any transfer; the transfer and
		// the full progress post happen only when the context did not abort, while the spool file
		// is deleted in both cases.
		this.outputTarget.closeSpoolFile();
		if (!this.printContext.isAborted())
		{
			this.outputTarget.transferJobData(this.printContext);
			postProgress(1.0f);
		}
		this.outputTarget.deleteSpoolFile();
		
		// Errors are mapped only after the spool file is deleted; PRINTER_CANT_OPEN becomes
		// printer_not_responded and every other code becomes print_failed with the context's own
		// key and argument.
		if (this.printContext.hasError()) {
			switch(this.printContext.getErrorCode()) {
				case PRINTER_CANT_OPEN:
					setStatus("ERR_PRINTER_CANT_OPEN", "");
					return PrintController$Error.printer_not_responded;
				default:
					setStatus(this.printContext.getErrorKey(), this.printContext.getErrorArgument());
					return PrintController$Error.print_failed;
			}
		}
		return PrintController$Error.no_error;
	}
	
	/**
	 * Waits for the worker thread before notifying the listener; a failed join is logged and the
	 * thread reference is cleared anyway, and no notification is made when no listener was set.
	 */
	void finish(PrintController$Error resultCode, String[] errorText) {
		if (this.thread != null) {
			try {
				this.thread.join();
			} catch (Throwable e) {
				android.util.Log.e("PrintUtil.PrintController", "_thread.join() failed.");
			}
			this.thread = null;
		}
		if (this.endPrintListener != null) {
			this.endPrintListener.onEndPrint(resultCode, errorText);
		}
	}

	/**
	 * Returns false at the first file that does not exist, recording ERR_FILE_NOT_FOUND; an empty
	 * list passes.
	 */
	private boolean checkFilesExist(List filelist) {
		for (int i = 0; i < filelist.size(); i++) {
			File f = (File)filelist.get(i);
			if (!f.exists()) {
				setStatus("ERR_FILE_NOT_FOUND", "");
				return false;
			}
		}
		return true;
	}

	/**
	 * Passes when no per-image size list is given; otherwise the list needs one size per source
	 * file, so three files with two sizes fail.
	 */
	private boolean checkOutputSizeCount(List filelist, PrintSettings settings) {
		List sizelist = settings.getOutputSizeForEachImage();
		if (sizelist != null && sizelist.size() != filelist.size()) {
			setStatus("ERR_INVALID_PRINT_PARAM", "List size is different between Source and Output Size");
			return false;
		}

		return true;
	}
	
	/**
	 * Checks every per-image size when that list is present, otherwise the single output size; the
	 * first unsupported size is reported through reportInvalidSize and ends the check.
	 */
	private boolean checkMediaTypes(PrintSettings ps, OutputTarget.PDLType pdlType) {
		List sizelist = ps.getOutputSizeForEachImage();

		if (sizelist != null) {
			Iterator it = sizelist.iterator();
			while ( it.hasNext() ) {
				PrintSettings$OutputSize outputSize = (PrintSettings$OutputSize)it.next();
				if (! OutputTarget.checkMediaType(pdlType, outputSize)) {
					reportInvalidSize(outputSize);
					return false;
				}				
			}						
		} else {
			PrintSettings$OutputSize outputSize = ps.getOutputSize();
			if (! OutputTarget.checkMediaType(pdlType, outputSize)) {
				reportInvalidSize(outputSize);
				return false;
			}
		}

		return true;
	}

	/**
	 * The first file's extension decides the category and becomes fileType. Document and
	 * direct-print types allow only a single file, while image and bitmap types allow more files
	 * as long as each is also an image or bitmap, so mixing image and bitmap files is accepted.
	 * Reading index 0 needs a non-empty list, which PrintManager.print ensures before creating the
	 * controller.
	 */
	private boolean checkSourceFormat(List filelist) {
		//各ファイルフォーマットの確認
		File fs = (File) filelist.get(0);
		String errString;
		String type = Util.getExtension(fs).toLowerCase();
		if (type.length() == 0) {
			errString = "ERR_NO_EXTENSION";
			setStatus(errString, "");
			return false;
		}
		if ((Util.isDocumentFormat(type)) || (Util.isDirectPrintFormat(type))) {
			if (filelist.size() == 1) {
				fileType = type;
			} else {
				errString = "ERR_MULTIPLE_DOCUMENT_INPUT";
				setStatus(errString, "");
				return false;
			}
		} else if ((Util.isImageFormat(type)) || (Util.isBitmapFormat(type))) {
			if (filelist.size() > 1) {
				for (int i = 1; i < filelist.size(); i++ ) {
					File file = (File)filelist.get(i);
					String fileExt = Util.getExtension(file).toLowerCase();
					if (!Util.isImageFormat(fileExt)	&& !Util.isBitmapFormat(fileExt)) {
						errString = "ERR_MULTIPLE_FILE_FORMAT_INPUT";
						setStatus(errString, "");
						return false;
					}
				}
			}
			fileType = type;
		} else {
			errString = "ERR_UNSUPPORT_FILE_FORMAT";
			setStatus(errString, "");
			return false;
		}
		return true;
	}

	/**
	 * Only raises the flag; work stops only where isCancelled is polled.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	public void onTransferProgress(float progress) {
		// nop
	}

	/**
	 * Scales a 0–1 fraction to a whole percentage by truncation, e.g. 0.456 becomes 45.
	 */
	public void notifyProgress(float progress) {
		if (statusListener != null) {
			statusListener.onProgressChanged((int)(progress * 100.0f));
		}
	}

	/**
	 * A null key or argument is stored as an empty string, and each call overwrites the previous
	 * pair.
	 */
	protected void setStatus(String key, String argument) {
		if (key == null) key = "";
		if (argument == null) argument = "";
		this.status[0] = key;
		this.status[1] = argument;
	}

	/**
	 * The listener is stored before the thread starts, so it is in place when the run ends;
	 * priority 3 is below Thread.NORM_PRIORITY, which is 5.
	 */
	public void start(PrintController$OnEndPrintListener listener, Context context) {

		this.endPrintListener = listener;
		this.thread = new PrintControllerThread(this, context);

		this.thread.setPriority(3);
		this.thread.start();
	}

	/**
	 * SAME_AS_PAPER_SIZE gets its own reason text; every other rejected size gets the generic HBPL
	 * reason.
	 */
	public void reportInvalidSize(PrintSettings$OutputSize outputSize) {
		String reason;
		if(outputSize == PrintSettings$OutputSize.SAME_AS_PAPER_SIZE) {
			reason = "Same as Paper Type with Image fomart";
		} else {
			reason = "Unsupported Paper Size with HBPL Format";
		}
		setStatus("ERR_INVALID_PRINT_PARAM", reason);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isReady() {
		return false;
	}

	protected void postProgress(float progress) {
		this.handler.post(new ProgressRunnable(this, progress));
	}

	protected void postSecondaryProgress(float progress) {
		this.handler.post(new StatusRunnable(this, progress));
	}
	
}
