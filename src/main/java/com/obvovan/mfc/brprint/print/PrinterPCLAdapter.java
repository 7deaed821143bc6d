package com.obvovan.mfc.brprint.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Makes a monochrome PCL job from page images: a PJL header, the copies, duplex and paper size of
 * the setting, then each image as one raster page at the print dpi. The job is spooled to a file
 * in startPrinting, so its size is known before getPacket hands it out.
 */
public class PrinterPCLAdapter implements PrintableAdapter {
	/**
	 * Universal Exit Language: hands the printer back to PJL before and after the job.
	 */
	private static final String UEL = "\033%-12345X";
	/**
	 * 11 bytes: a PCL reset, then UEL. It ends a finished job and is also sent alone after a
	 * cancel.
	 */
	private static final String JOB_END = "\033E" + UEL;
	/** 4x4 ordered dither: a pixel prints black when its luminance is below its cell's level. */
	private static final int[] DITHER = {
			8, 136, 40, 168,
			200, 72, 232, 104,
			56, 184, 24, 152,
			248, 120, 216, 88 };

	private File mSpoolFile = null;
	private FileInputStream mInput = null;
	private boolean mCancelFlag = false;
	private boolean mEnded = false;

	public PrinterPCLAdapter() {
		super();
	}

	@Override
	public void startPrinting(final int printTask, final String[] fileName,
			final PrintSettingInfo setting) throws OutOfMemoryException, IOException {
		// Both flags are reset so one adapter can send another job.
		mCancelFlag = false;
		mEnded = false;
		int dpi = setting.getPrintDpiValue();
		// Deleted in finish once the job has been read out.
		mSpoolFile = File.createTempFile("temp", ".pcl", BrFolder.mExternalSpoolFolder);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(mSpoolFile));
		try {
			out.write(makeJobHeader(setting).getBytes());
			// The list may end early with a null, as the page lists of the other adapters do.
			for (int i = 0; i < fileName.length && fileName[i] != null; i++) {
				writePage(out, fileName[i], dpi);
			}
			// Written even with no pages, so the job always ends with a reset.
			out.write(JOB_END.getBytes());
		} finally {
			out.close();
		}
		// Opened only after the writer is closed, so reads and getTotalSize see the whole job.
		mInput = new FileInputStream(mSpoolFile);
	}

	private String makeJobHeader(PrintSettingInfo setting) {
		StringBuilder sb = new StringBuilder();
		sb.append(UEL).append("@PJL JOB\r\n@PJL ENTER LANGUAGE=PCL\r\n");
		sb.append("\033E");
		// A copy count of 0 or less becomes 1.
		sb.append("\033&l").append(Math.max(1, setting.getCopies())).append('X');
		int pclPaper = getPclPaperSize(setting.getPaperSize());
		// Sizes PCL has no code for are left to the paper in the printer.
		if (pclPaper > 0) {
			sb.append("\033&l").append(pclPaper).append('A');
		}
		// 0 simplex, 1 long edge, 2 short edge: the same numbers as the setting.
		sb.append("\033&l").append(setting.getDuplex()).append('S');
		// Portrait orientation and a top margin of 0 lines.
		sb.append("\033&l0O\033&l0E");
		return sb.toString();
	}

	private static int getPclPaperSize(int paperSize) {
		switch (paperSize) {
		case PrintSettingItems.PrintSetting_SIZE_LETTER:
			return 2;
		case PrintSettingItems.PrintSetting_SIZE_LEGAL:
			return 3;
		case PrintSettingItems.PrintSetting_SIZE_LEDGER:
			return 6;
		case PrintSettingItems.PrintSetting_SIZE_A5:
			return 25;
		case PrintSettingItems.PrintSetting_SIZE_A4:
			return 26;
		case PrintSettingItems.PrintSetting_SIZE_A3:
			return 27;
		case PrintSettingItems.PrintSetting_SIZE_B5:
			return 45;
		case PrintSettingItems.PrintSetting_SIZE_B4:
			return 46;
		case PrintSettingItems.PrintSetting_SIZE_HAGAKI:
			return 71;
		default:
			return 0;
		}
	}

	private void writePage(OutputStream out, String path, int dpi) throws OutOfMemoryException, IOException {
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			throw new OutOfMemoryException();
		}
		if (bitmap == null) {
			throw new IOException("jLpr Error opening print file");
		}
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Bytes per row, rounded up: a width of 1001 pixels takes 126 bytes.
			int rowBytes = (width + 7) / 8;
			// Cursor to the top left, resolution, raster width and height in pixels, start at the
			// cursor, then unencoded rows.
			out.write(("\033*p0x0Y\033*t" + dpi + "R\033*r" + width + "S\033*r" + height
					+ "T\033*r1A\033*b0M").getBytes());
			int[] pixels = new int[width];
			byte[] row = new byte[rowBytes];
			byte[] rowHeader = ("\033*b" + rowBytes + "W").getBytes();
			for (int y = 0; y < height; y++) {
				bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
				// Cleared for each row, because the loop below only sets bits.
				Arrays.fill(row, (byte) 0);
				for (int x = 0; x < width; x++) {
					int c = pixels[x];
					// Luminance 0..255 with weights 0.299, 0.587 and 0.114 in thousandths; pure
					// red gives 76.
					int lum = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
					// The level repeats every 4 pixels both ways. White (255) never prints, since
					// the highest level is 248, and black (0) always prints.
					if (lum < DITHER[(y & 3) * 4 + (x & 3)]) {
						// The leftmost pixel is the high bit: x = 9 sets 0x40 in byte 1.
						row[x >> 3] |= (byte) (0x80 >> (x & 7));
					}
				}
				out.write(rowHeader);
				out.write(row);
			}
			// Ends the raster graphics, then a form feed ejects the page.
			out.write("\033*rC\f".getBytes());
		} finally {
			// In finally, so the pixel memory is freed even when a write fails.
			bitmap.recycle();
		}
	}

	@Override
	public String getDocumentName() {
		return "";
	}

	@Override
	public long getTotalSize() {
		// 0 before startPrinting has made the spool file.
		return mSpoolFile != null ? mSpoolFile.length() : 0;
	}

	@Override
	public int getPacket(final byte[] buf) throws IOException {
		// Once finished, every call returns 0 without touching the closed stream.
		if (mEnded) {
			return 0;
		}
		// After a cancel, the rest of the job is dropped and a reset ends it.
		if (mCancelFlag) {
			// buf must hold at least these 11 bytes.
			byte[] end = JOB_END.getBytes();
			System.arraycopy(end, 0, buf, 0, end.length);
			finish();
			return end.length;
		}
		int length = mInput.read(buf, 0, buf.length);
		// read gives -1 at the end of the file; the stream is closed and the file deleted.
		if (length <= 0) {
			finish();
			return 0;
		}
		return length;
	}

	private void finish() throws IOException {
		// Set first, so later calls return 0 even if closing fails.
		mEnded = true;
		mInput.close();
		mSpoolFile.delete();
	}

	@Override
	public void onCancel() {
		// Only sets a flag; the next getPacket sends the end of the job.
		mCancelFlag = true;
	}
}
