/*
 * Writes a print job to a stream the caller supplies instead of to a printer. The spool-file steps
 * do nothing, openSpoolFile hands back that stream, and transferJobData only flushes it. The
 * PDLType chosen at construction decides which file formats are accepted and which printer
 * language resolvePrinter reports.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import java.io.FileOutputStream;
import java.io.IOException;

public class OutputTargetLocalFile extends OutputTarget{

	/**
	 * The stream belongs to the caller, and closeSpoolFile does not close it.
	 */
	public OutputTargetLocalFile(FileOutputStream fos, PDLType type ){
		mPDLType = type;
		mFos = fos;
	}
	
	public String checkConnectionWithErrorString() {
		return null;
	}

	void closeSpoolFile() {
	}

	boolean createSpoolFile() {
		return true;
	}

	void deleteSpoolFile() {
	}

	float geTransferProgressRatio() {
		return 0f;
	}

	boolean isSupportFormat(String extension) {
		// DIRECT accepts only PDF and XDW files, and every other PDL accepts only image and raw
		// files; for example, HBPL_JBIG with a PDF returns false.
		if(Util.isPdfExtension(extension) || Util.isXdwExtension(extension))
			return (mPDLType == PDLType.DIRECT);
		else if(Util.isImageExtension(extension) || Util.isRawExtension(extension))
			return (mPDLType != PDLType.DIRECT);
		else
			return false;
	}

	FileOutputStream openSpoolFile() {
		return mFos;
	}

	public PrintController$PrinterInfo resolvePrinter() {
		PrintController$PrinterInfo printer = new PrintController$PrinterInfo();
		printer.address = null;
		ePrintLanguageType language;
		// DIRECT and PCL both map to PCL, and the address stays null because there is no network
		// endpoint.
		switch(mPDLType){
		case DIRECT:
		case PCL:
			language = ePrintLanguageType.PCL;
			break;
		case HBPL_ALLA:
			language = ePrintLanguageType.HBPL_SFP;
			break;
		case HBPL_JBIG:
			language = ePrintLanguageType.HBPL_AIO;
			break;
		case BPDL:
			language = ePrintLanguageType.BPDL;
			break;
		default:
			language = ePrintLanguageType.PCL;
		}
		printer.printerLanguageType = language;
		printer.pdfDirectCap = PrintCapability.Support.UNKNOWN;
		printer.xdwDirectCap = PrintCapability.Support.UNKNOWN;
		return printer;
	}

	void transferJobData(PrintContext context) {
		PrintJob$TransferProgress progress = new PrintJob$TransferProgress(context.getProgress());
		// Progress jumps from 0 straight to 1; a failed flush is printed, and the progress still
		// reaches 1.
		progress.setProgress(0);
        try {
            mFos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        progress.setProgress(1);
	}
	private PDLType mPDLType;
	private FileOutputStream mFos;
}
