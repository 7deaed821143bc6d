package com.obvovan.mfc.brprint.print;

import com.obvovan.mfc.brprint.generic.OutOfMemoryException;

import java.io.IOException;

public interface PrintableAdapter {

	/**
	 * Prepare for printing.
	 *
	 * @param dpi printing dpi.
	 * @param sourceFiles source file list.
	 * @param printSetting  print setting information.
	 * @throws OutOfMemoryException
	 * @throws IOException
	 */
	void startPrinting(final int dpi, final String[] sourceFiles, final PrintSettingInfo printSetting) throws OutOfMemoryException, IOException;


	/**
	 * Get printing file name.
	 *
	 * @return printing file name.
	 */
	String getDocumentName();

	/**
	 * Get file total size.
	 *
	 * @return print file total size.
	 */
	long getTotalSize();

	/**
	 * Get printing datas which are sent to printer.
	 *
	 * @param buf preparing buffer.
	 * @return transfer size.
	 * @throws IOException
	 */
	int getPacket(final byte[] buf) throws IOException;

	/**
	 * Interrupt of data transfer is called when print cancel.
	 */
	void onCancel();
}
