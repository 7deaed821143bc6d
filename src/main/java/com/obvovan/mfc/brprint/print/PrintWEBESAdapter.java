/*
 * Prepares a web or email print job: it copies the file paths that come before the first null,
 * converts them into JPEG page images sized to the drawable paper area, and queues those images in
 * the inherited mOutFileNameList. Copies are produced by repeating the whole page sequence in that
 * list. Checked exceptions escape undeclared through sneakyThrow, so callers see them as if thrown
 * directly.
 */
package com.obvovan.mfc.brprint.print;

import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;

import java.io.File;
import java.io.IOException;

public class PrintWEBESAdapter extends PrintESAdapter implements BrEnvironment {

	private static final int quality = 100;

	private int sourceMailType = 0;

	public PrintWEBESAdapter() {
		this.sourceMailType = 0;
	}

	public PrintWEBESAdapter(final int sourceMailType) {
		this.sourceMailType = sourceMailType;
	}

	@Override
	public void startPrinting(final int dpi, final String[] sourceFiles, final PrintSettingInfo printSetting) {
		try {
			final double paperWidthInch = printSetting.getDrawWidthInch();
			final double paperHeightInch = printSetting.getDrawHeightInch();
			final int copies = printSetting.getCopies();
			final double inputDpi = printSetting.getPrintDpiValue();
			// Pixel size is drawable inches times the setting's dpi, truncated; for example 8.0 x
			// 10.5 inches at 300 dpi gives 2400 x 3150.
			final int baseWidth = (int) (paperWidthInch * inputDpi);
			final int baseHeight = (int) (paperHeightInch * inputDpi);

			int filesLength;
			// sourceFiles must hold a null after the last path; without one the scan runs past the
			// end and throws ArrayIndexOutOfBoundsException, which is rethrown.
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

			// A source type of 6 selects the email conversion path; every other value uses the web
			// path.
			if (sourceMailType == 6) {
				pageImageFiles = ConvertImage.ImageFileToPageImageFileByEmail(
						targetFiles, Bitmap.CompressFormat.JPEG, quality,
						baseWidth, baseHeight, true, BrFolder.mExternalSpoolFolder,
						null, printSetting);
			} else {
				//Image conversion is executed for ledger paper with a non-default layout.
				final boolean executeImageConvert =
						(printSetting.getPaperSize() == 4) &&
						(printSetting.getLayout() != 0);
				pageImageFiles = ConvertImage.ImageFileToPageImageFileByWeb(
						targetFiles, Bitmap.CompressFormat.JPEG, quality,
						baseWidth, baseHeight, true, BrFolder.mExternalSpoolFolder,
						executeImageConvert, printSetting, false);
			}
			// A null result from conversion becomes an IOException, which the catch below rethrows
			// unchecked.
			if (pageImageFiles == null) {
				throw new IOException();
			}

			for (int i = 0; i < pageImageFiles.length; i++) {
				mOutFileNameList.add(new File(pageImageFiles[i]));
			}

			final int size = mOutFileNameList.size();
			// The size is taken before the loop so appended entries are not copied again; with 3
			// copies and pages p1 p2 the list becomes p1 p2 p1 p2 p1 p2, reusing the same File
			// objects.
			for (int copyCount = 1; copyCount < copies; copyCount++) {
				for (int index = 0; index < size; index++) {
					mOutFileNameList.add(mOutFileNameList.get(index));
				}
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
		// The cast to T is erased at runtime, so the original checked exception is thrown
		// unchanged; this method never returns normally.
		throw (T) thrown;
	}
}
