/*
 * Prepares a web or email print job for the JPEG path: it converts the file paths before the first
 * null into JPEG page images and, for each page, builds a printer control block that is stored in
 * mPrintControlBlockList in step with the image file in mOutFileNameList. Model and paper-size
 * checks swap the block's dimensions, add duplex side information or remove paper thickness.
 * Duplex jobs with an odd page count get one extra blank entry, copies repeat both lists together,
 * and PDL laser models finally get their PJL prefix set.
 */
package com.obvovan.mfc.brprint.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;

import java.io.File;
import java.io.IOException;

public class PrintWEBJPEGAdapter extends PrintJPEGAdapter implements BrEnvironment {

	/**
	 * Divisor that halves the base dimensions for the padding page.
	 */
	private static final int ARG = 2;

	private int sourceMailType = 0;

	public PrintWEBJPEGAdapter(final Context context) {
		super(context);
		this.sourceMailType = 0;
	}

	public PrintWEBJPEGAdapter(final Context context, final int sourceMailType) {
		super(context);
		this.sourceMailType = sourceMailType;
	}

	@Override
	public void startPrinting(final int dpi, final String[] sourceFiles, final PrintSettingInfo printSetting) {
		try {
			final double paperWidthInch = printSetting.getDrawWidthInch();
			final double paperHeightInch = printSetting.getDrawHeightInch();
			final int inputDpi = printSetting.getPrintDpiValue();
			final int baseWidth = (int) (paperWidthInch * inputDpi);
			final int baseHeight = (int) (paperHeightInch * inputDpi);

			int filesLength;
			// The path list must be null-terminated; otherwise the scan throws and the error is
			// rethrown.
			for (filesLength = 0; ; filesLength++) {
				if (sourceFiles[filesLength] == null) {
					break;
				}
			}

			final String[] targetFiles = new String[filesLength];

			for (int i = 0; i < targetFiles.length; i++) {
				targetFiles[i] = sourceFiles[i];
			}

			String[] pageImageFiles;

			if (sourceMailType == 6) {
				pageImageFiles = ConvertImage.ImageFileToPageImageFileByEmail(
						targetFiles, Bitmap.CompressFormat.JPEG, 100,
						baseWidth, baseHeight, true, BrFolder.mExternalSpoolFolder,
						null, printSetting);
			} else {
				pageImageFiles = ConvertImage.ImageFileToPageImageFileByWeb(
						targetFiles, Bitmap.CompressFormat.JPEG, 100,
						baseWidth, baseHeight, true, BrFolder.mExternalSpoolFolder,
						false, printSetting, false);
			}
			if (pageImageFiles == null) {
				throw new IOException();
			}

			byte[] controlBlock;
			for (int i = 0; i < pageImageFiles.length; i++) {
				// A default block is built first and may be replaced by the branches below, so the
				// last matching branch decides the stored block.
				controlBlock = makePrintControlBlock(printSetting, baseWidth, baseHeight, inputDpi);
				// For paper sizes 3, 2 and 9 on this model, width and height are passed in swapped
				// order; the page index i lets the duplex helper tell sheet sides apart.
				if (isBHS13Model(printSetting) &&
						((printSetting.getPaperSize() == 3) ||
								(printSetting.getPaperSize() == 2) ||
								(printSetting.getPaperSize() == 9))) {
					controlBlock = makePrintControlBlock(printSetting, baseHeight, baseWidth, inputDpi);
					if (isDuplexModel(printSetting)) {
						controlBlock = makeTypeControlBlockByBHS13(controlBlock, i);
					}
				}

				if (isDuplexRotateDisablePDLModel(printSetting) &&
						((printSetting.getPaperSize() == 3) ||
								(printSetting.getPaperSize() == 2) ||
								(printSetting.getPaperSize() == 9)) &&
						isDuplexModel(printSetting)) {
					controlBlock = makeTypeControlBlockByBHS13(controlBlock, i);
				}

				if (isPDLRotateModel(printSetting) &&
						((printSetting.getPaperSize() == 3) ||
								(printSetting.getPaperSize() == 2) ||
								(printSetting.getPaperSize() == 9)) &&
						isDuplexModel(printSetting)) {
					controlBlock = makeTypeControlBlockByPDLRotateModel(controlBlock, i, printSetting);
				}

				// Any block, whichever branch built it, loses its paper-thickness data when the
				// setting has a PDL.
				if (printSetting.hasPDL()) {
					controlBlock = deletePaperThicknessInTypeControlBlock(controlBlock);
				}

				// Block and file are added together so index i in one list matches index i in the
				// other.
				mPrintControlBlockList.add(controlBlock);
				mOutFileNameList.add(new File(pageImageFiles[i]));
			}

			// This swapped half-size block is used only by the first padding branch; the other two
			// rebuild it unswapped, for example 1575 x 1200 here versus 1200 x 1575 there for a
			// 2400 x 3150 page.
			byte[] addPageControlBlock = makePrintControlBlock(printSetting, baseHeight / ARG, baseWidth / ARG, inputDpi);
			// Each padding branch fires only for an odd page count, so 5 pages become 6; the
			// control block is built with index 1.
			if (isBHS13Model(printSetting) && isDuplexModel(printSetting) && pageImageFiles.length % 2 == 1) {
				mPrintControlBlockList.add(makeTypeControlBlockByBHS13(addPageControlBlock, 1));
				mOutFileNameList.add(createEmptyFile(baseHeight / ARG, baseWidth / ARG));
			}

			if (isDuplexRotateDisablePDLModel(printSetting) && isDuplexModel(printSetting) && pageImageFiles.length % 2 == 1) {
				addPageControlBlock = makePrintControlBlock(printSetting, baseWidth / ARG, baseHeight / ARG, inputDpi);
				addPageControlBlock = makeTypeControlBlockByBHS13(addPageControlBlock, 1);
				addPageControlBlock = deletePaperThicknessInTypeControlBlock(addPageControlBlock);
				mPrintControlBlockList.add(addPageControlBlock);
				mOutFileNameList.add(createEmptyFile(baseWidth / ARG, baseHeight / ARG));
			}

			if (isPDLRotateModel(printSetting) && isDuplexModel(printSetting) && pageImageFiles.length % 2 == 1) {
				addPageControlBlock = makePrintControlBlock(printSetting, baseWidth / ARG, baseHeight / ARG, inputDpi);
				addPageControlBlock = makeTypeControlBlockByPDLRotateModel(addPageControlBlock, 1, printSetting);
				addPageControlBlock = deletePaperThicknessInTypeControlBlock(addPageControlBlock);
				mPrintControlBlockList.add(addPageControlBlock);
				// This branch queues a control block with a null file instead of a blank image.
				mOutFileNameList.add(null);
			}

			// The count comes from the control-block list and is fixed before copying; with 3
			// copies of [b1,b2] both lists become b1 b2 b1 b2 b1 b2.
			final int size = mPrintControlBlockList.size();
			final int copies = printSetting.getCopies();
			for (int copyCount = 1; copyCount < copies; copyCount++) {
				for (int index = 0; index < size; index++) {
					mOutFileNameList.add(mOutFileNameList.get(index));
					mPrintControlBlockList.add(mPrintControlBlockList.get(index));
				}
			}

			// Both inherited fields are set only after the page lists are complete.
			if (isPDLLaserModel(printSetting)) {
				isPDLLaserModel = true;
				preDocumentPDLcode = setPDLPJLCommand(printSetting);
			}
		} catch (OutOfMemoryError e) {
			throw e;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The erased cast rethrows the original exception as is; the method never returns.
		throw (T) thrown;
	}
}
