/*
 * Prepares a web or email print job for the GCP adapter path: it converts the file paths before
 * the first null into JPEG page images at the drawable paper size and queues them in
 * mOutFileNameList. On duplex models an odd page count gets one blank page appended so the job
 * fills whole sheets. setOutFileNameList then runs on the finished list, and checked exceptions
 * escape undeclared through sneakyThrow.
 */
package com.obvovan.mfc.brprint.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;

import java.io.File;
import java.io.IOException;

public class PrintWEBGCPAdapter extends PrintGCPAdapter implements BrEnvironment {

	private int sourceMailType = 0;

	public PrintWEBGCPAdapter(Context context) {
		super(context);
		this.sourceMailType = 0;
	}

	public PrintWEBGCPAdapter(Context context, int sourceMailType) {
		super(context);
		this.sourceMailType = sourceMailType;
	}
	
	@Override
	public void startPrinting(final int dpi, final String[] sourceFiles, final PrintSettingInfo printSetting) {
		try {
			final double paperWidthInch = printSetting.getDrawWidthInch();
			final double paperHeightInch = printSetting.getDrawHeightInch();
			// The dpi comes from getInputDpi rather than directly from the setting, so the image
			// size follows whatever that inherited method decides.
			final int inputDpi = getInputDpi(printSetting);
			final int baseWidth = (int) (paperWidthInch * (double) inputDpi);
			final int baseHeight = (int) (paperHeightInch * (double) inputDpi);

			int filesLength;
			// A null entry must end the list; without one the index runs off the array and the
			// exception is rethrown.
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

			// Source type 6 uses the email converter; all other values, including the default 0,
			// use the web converter without extra image conversion.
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

			for (int i = 0; i < pageImageFiles.length; i++) {
				mOutFileNameList.add(new File(pageImageFiles[i]));
			}
			// The blank page swaps and halves the base size; 2400 x 3150 pixels gives a 1575 x
			// 1200 blank page.
			int addPageWidth = baseHeight / 2;
			int addPageHeight = baseWidth / 2;

			//If print control is both sides, add 1 blank page
			if (isDuplexModel(printSetting)) {
				// A blank page is added only when the page count is odd, for example 3 pages
				// become 4.
				if (pageImageFiles.length % 2 == 1) {
					mOutFileNameList.add(createEmptyFile(addPageWidth, addPageHeight));
				}
			}

			// This runs after any blank page is appended, so it works on the final page list.
			setOutFileNameList(printSetting);

		} catch (OutOfMemoryError e) {
			throw e;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
