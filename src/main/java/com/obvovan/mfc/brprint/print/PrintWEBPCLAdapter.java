/*
 * Prepares a web or email print job for the PCL adapter: it copies the paths before the first
 * null, converts them into JPEG page images at the drawable paper size, and hands the image paths
 * to the parent adapter's startPrinting.
 */
package com.obvovan.mfc.brprint.print;

import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;

import java.io.IOException;

public class PrintWEBPCLAdapter extends PrinterPCLAdapter implements BrEnvironment {

	private int sourceMailType = 0;
	private final int quality = 100;
	/**
	 * Overwritten on each startPrinting call with the setting's dpi before it is used for sizing.
	 */
	private int dpi = 300;

	public PrintWEBPCLAdapter(int sourceType) {
		super();
		this.sourceMailType = sourceType;
	}
	
	@Override
	public void startPrinting(final int dpi, final String[] sourceFiles, final PrintSettingInfo setInfo) throws OutOfMemoryException, IOException {
		final double paperWidthInch = setInfo.getDrawWidthInch();
		final double paperHeightInch = setInfo.getDrawHeightInch();

		this.dpi = setInfo.getPrintDpiValue();

		// Sizing uses the field, not the dpi parameter; 8.0 inches at 600 dpi gives 4800 pixels.
		final int baseWidth = (int) (paperWidthInch * (double) this.dpi);
		final int baseHeight = (int) (paperHeightInch * (double) this.dpi);

		int filesLength;
		// sourceFiles needs a null terminator; otherwise ArrayIndexOutOfBoundsException escapes
		// unwrapped, since this method has no catch.
		for (filesLength = 0; ; filesLength++) {
			if (sourceFiles[filesLength] == null) {
				break;
			}
		}

		String targetFiles[] = new String[filesLength];

		for (int i = 0; i < targetFiles.length; i++) {
			targetFiles[i] = sourceFiles[i];
		}

		String tmp[];
		if (sourceMailType == 6) {
			tmp = ConvertImage.ImageFileToPageImageFileByEmail(
					targetFiles, Bitmap.CompressFormat.JPEG, quality,
					baseWidth, baseHeight, true, BrFolder.mExternalSpoolFolder,
					null, setInfo);
		} else {
			tmp = ConvertImage.ImageFileToPageImageFileByWeb(targetFiles,
					Bitmap.CompressFormat.JPEG, quality, baseWidth, baseHeight,
					true, BrFolder.mExternalSpoolFolder, false, setInfo, false);
		}
		// A null conversion result is reported as an IOException before the parent sees anything.
		if (tmp == null) {
			throw new IOException();
		}

		// Passes the dpi parameter, which shadows the field, together with the converted page
		// images rather than the original sources.
		super.startPrinting(dpi, tmp, setInfo);
	}
}
