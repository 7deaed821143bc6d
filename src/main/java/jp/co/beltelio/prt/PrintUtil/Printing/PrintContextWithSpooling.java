/*
 * Sends a job through a spool file. beginJob opens the file and its stream, which subclasses write
 * to through outputStream. endJob first runs the base output, then, unless aborted, opens the
 * printer, transfers the file with progress and closes the printer. The spool file is deleted in
 * every case. endJob needs a successful beginJob first, because spoolFile is used without a null
 * check.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.SocketAddress;

public abstract class PrintContextWithSpooling extends PrintContext {
	private static final String TAG = "PrintUtil.PrintContextWithSpooling";

	private SocketAddress printerSocketAddress_;
	private PrintSpoolFile spoolFile;
	protected OutputStream outputStream;
	protected Context context_;

	public PrintContextWithSpooling(SocketAddress printerSocketAddress, PrintController printController, Context context) {
		super(printController);
		printerSocketAddress_ = printerSocketAddress;
		// The application context is kept rather than the passed context.
		context_ = context.getApplicationContext();
	}
	@Override
	public boolean beginJob(PrintJob printJob) {
		spoolFile = new PrintSpoolFile(printerSocketAddress_, context_, printJob.getJobFileName());
		outputStream = spoolFile.getOutputStream();
		// When the stream cannot be opened, the base beginJob is not called, so the error code is
		// not reset.
		if (outputStream == null)
			return false;
		return super.beginJob(printJob);
	}
	@Override
	public void endJob(PrintJob printJob) {
		super.endJob(printJob);
		
		if (!isAborted()) {
			if (!spoolFile.openPrinter())
				setFail(ErrorCode.PRINTER_CANT_OPEN);
			else {
				try {
					Log.i(TAG, "=== spoolFile.transferToPrinter(): Start. ===");
					if (!spoolFile.transferToPrinter(new PrintJob.TransferProgress(getProgress())))
						setFail();	// Send 失敗。
					Log.i(TAG, "=== spoolFile.transferToPrinter(): End. ===");
				} finally {
					// The printer is closed even if the transfer throws.
					spoolFile.closePrinter();
				}
			}
		}
		// The spool file is deleted whether the job succeeded, failed or aborted.
		spoolFile.delete();
		spoolFile = null;

	}

	protected Context getContext() {
		return context_;
	}
	protected OutputStream getOutputStream() {
		return outputStream;
	}
	protected PrintSpoolFile getSpoolFile() {
		return spoolFile;
	}
}
