/*
 * Turns each page image into compressed raster data and writes it out as a binary page stream.
 * convertPage compresses the page into a temp file and stores it as a SavedPage. SavedPage.put
 * later calls putPage, which writes page attributes and raster headers through a PclXlWriter2 and
 * then copies the compressed bytes. printBody must run before any putPage, because it creates the
 * writer and resets the page counter. writeJobSetup fills the job header from fixed values and
 * PrintJob settings, and printTrailer appends one closing byte.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;


class HbplSfpContext extends HBPLContext implements PrintMarker {
	private static final String TAG = "PrintUtil.HBPL_SFP_Context";

	/**
	 * Instantiates a new hbpl_ sfp_ context.
	 *
	 * @param controller the controller
	 * @param context App Context
	 * @param file the file
	 */
	public HbplSfpContext(PrintController controller, Context context, FileOutputStream file) {
		super(controller, context, file);
		this.progressMid = 0.5f;
		this.progressEnd = 0.5f;
	}

	/**
	 * Convert OutputSize to the printer's media code.
	 *
	 * @param size the OutputSize
	 * @return the media code, 255 for a custom size
	 */
	private static int toMediaCode(PrintSettings$OutputSize size) {
		// 255 marks a custom size. PHOTO_4x6, PHOTO_2L, POSTCARD and every unlisted size keep it,
		// and that makes writePageAttributes send the paper dimensions.
		int media = 255;

		switch (size) {
		case LETTER:
			media = 0;
			break;
		case LEGAL:
			media = 1;
			break;
		case A4:
			media = 2;
			break;
		case B5:
			media = 11;
			break;
		case A5:
			media = 15;
			break;
		case PHOTO_4x6:
			break;
		case PHOTO_2L:
			break;
		case POSTCARD:
			break;
		default:
			break;
		}

		return media;
	}

	/**
	 * size_x, size_y and len5 are the values the compressor reported, passed on through SavedPage.
	 * Returns false if the file can't be opened, a read comes up short, a write fails or the
	 * listener is cancelled.
	 */
	final boolean putPage(File srcFile, int size_x, int size_y, int len5, PrintJob job, Progress listener) {
		Log.v(TAG, "=== putPage: Start. ===");
		boolean result = false;

		FileInputStream ist = null;

		try {
			final PrintSettings$OutputSize outsize = job.getOutputSize();
			final SizeF paper_size = PaperSizes.getSize(outsize);
			final boolean color = job.getColorType() == PrintSettings$ColorType.COLOR;

			final boolean is2sided = job.getDuplexType() == PrintSettings$DuplexType.DUPLEX_LONGEDGE
					|| job.getDuplexType() == PrintSettings$DuplexType.DUPLEX_SHORTEDGE;
			// Parity is read before ++pageCount below. The first page has pageCount 0, so isLeft
			// is true and the duplex value is 1 with page number 1. The second page sees 1, so it
			// gets 2.
			final boolean isLeft = (pageCount & 0x1) == 0;

			writer.writePageAttributes(0,
					1,
					1,
					toMediaCode(outsize),
					paper_size.width,
					paper_size.height,
					0,
					0,
					is2sided ? (isLeft ? 1 : 2) : 0,
					++pageCount,
					size_x,
					size_y,
					0,
					1,
					color ? 0x8B : 0x09,
					2,
					5,
					8,
					0,
					size_x,
					size_y
					);
			writer.endPage();
			writer.writeRasterBlock(0, len5 + 0x20);		// raster data plus the 0x20 byte header from setMediaType
			writer.setMediaType(color ? 0x10100 : 0x108);
			// ラスタデータ部分の出力
			ist = Util.openFileInput(srcFile);
			if (ist != null) {
				OutputStream ost = getOutputStream();

				// Copies len5 bytes in chunks of up to 64 KiB. For example, len5 = 150000 gives
				// 65536, 65536, then lim shrinks to 18928.
				final int BUF_SIZ = 64 * 1024;
				byte[] ibuf = new byte[BUF_SIZ];
				int len = len5;
				int lim = BUF_SIZ;

				boolean fail = false;
				while (len > 0 && !fail) {
					if (!listener.isCancelled()) {
						// Progress is set before each chunk, so with the example above it reports
						// 0, about 0.437 and about 0.874. The value 1.0 is only set after success.
						listener.setProgress((float) (len5 - len) / len5);
						if (len < lim) lim = len;

						final int tmp = Util.readBufferRange(ist, ibuf, 0, lim);
						if (tmp != lim || !Util.writeBytesRange(ost, ibuf, 0, lim)) {
							fail = true;
							break;
						}

						len -= lim;
					}
					else {
						// Cancellation stops the loop without reading further and leaves result
						// false.
						fail = true;
					}
				}

				// endSession and setPrintMode are written only after every byte was copied.
				if (!fail) {
					writer.endSession();

					writer.setPrintMode(0);

					result = true;
				}
			}
			else {
				result = false;
				Log.e(TAG, "open srcFile failed.");
			}
		}
		finally {
			// The input is closed here even if an exception escapes the try.
			if (!Util.closeQuietly(ist)) {
				Log.e(TAG, "putPage: Util.close(ist) failed.");
			}
		}
		if (result) {
			listener.setProgress(1.0f);
		}

		Log.v(TAG, "=== putPage: End. ===");
		return result;
	}

	/**
	 * Compresses a page image with ALLA5.
	 *
	 * @param ost the file receiving the compressed data
	 * @param imgs the source image file
	 * @param w the image width
	 * @param h the image height
	 * @param imgs2 receives the values reported by the compressor
	 * @param job the options for compressing
	 * @param listener the progress listener
	 * @return true if the page was compressed and the job was not cancelled
	 */
	private boolean compress(File ost, Object imgs, int w, int h, int[] imgs2, PrintJob job, Progress listener) {
		// Result is true only if alla5Process succeeds and the listener is not cancelled
		// afterwards. imgs must be a File, or the cast throws.
		Log.i(TAG, "=== compress: Start. ===");
		final boolean clr = job.getColorType() == PrintSettings$ColorType.COLOR;
		final File workdir = new File(context.getCacheDir(), "temp");
		boolean result = false;

		if (!workdir.exists()) {
			workdir.mkdir();
		}

		// compression part (Alla5)
		if (Util.alla5Process(((File) imgs).getPath(), ost.getPath(), workdir
				.getPath(), w, h, clr, imgs2, listener)) {
			if (!listener.isCancelled()) {
				result = true;
			}
		} else {
			Log.e(TAG, "alla5Proc failed.");
			result = false;
		}
		if (result) {
			listener.setProgress(1.0f);
		}
		Log.v(TAG, "=== compress: End. ===");
		return result;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.printlib.HBPLContext#writeJobSetup(jp.co.beltelio.printlib.JobInfoWriter, jp.co.beltelio.printlib.PrintJob)
	 */
	@Override
	protected void writeJobSetup(JobInfoWriter job, PrintJob pj) {
		job.writeJobCommand(new Object[] {"MODE", "PRINTER"});
		job.writeSetting("STRINGCODESET", "UTF8");
		job.writeAccountName(pj.getAlternateJobName());
		job.writeDate();
		job.writeTime();
		job.writeDocName(pj.getAlternateJobName());
		job.writeUserName();
		job.writeDeviceNameAsUser();

		job.writeSetting("QTY", 1);
		job.writeSetting("COPIES", pj.isCollateEnabled() ? 1 : pj.getCopies());		// collate on ? 1 : copies

		// Every non-SIMPLEX type turns on both DUPLEX and IWAMANUALDUP.
		final boolean isMaunalDuplex = pj.getDuplexType() != PrintSettings$DuplexType.SIMPLEX;
		final boolean isShortEdge = pj.getDuplexType() == PrintSettings$DuplexType.DUPLEX_LONGEDGE;

		job.writeSetting("DUPLEX", isMaunalDuplex ? "ON" : "OFF");
		job.writeSetting("BINDING", isShortEdge ? "SHORTEDGE" : "LONGEDGE");
		
		job.writeSetting("IWAMANUALDUP", isMaunalDuplex ? "ON": "OFF");
		
		job.writeRenderMode(pj.getColorType());
		
		job.writeJobAttribute("@TRCH", "OFF");
		job.writePaperType(pj.getPaperType(), true);
		job.writeSetting("RESOLUTION", 600);
		job.writeSetting("BITSPERPIXEL", "8");
		job.writeJobAttribute("@DRDM", "RASTER");
		job.writeColorAdjustment(pj.getColorAdjustment(), true);
		job.writeNup(pj.getNup());
		job.writeSetting("ECONOMODE", "OFF");
		job.writeJobAttribute("@IREC", "OFF");
		job.writeSetting("RET","OFF");
		job.writeJobAttribute("@TRAP", "OFF");
		job.writeJobAttribute("@AOTB", "OFF");
		job.writeSetting("OUTBIN", "FACEDOWN");
		job.writeSetting("SLIPSHEET", "OFF");
		job.writeSetting("PAPERDIRECTION", "SEF");
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.printlib.HBPLContext#getPageSize(int[], jp.co.beltelio.printlib.PrintJob)
	 */
	@Override
	protected void getPageSize(int[] size, PrintJob job) {
		// mul is getPixelScale()/72, about 4.1667, so a paper width of 612 becomes round(612 ×
		// 4.1667) = 2550.
		final float mul = getPixelScale() * 0.0138888888889f;
		final SizeF paper_size = job.getPaperArea();
		int width = Math.round(paper_size.width * mul);
		int height = Math.round(paper_size.height * mul);
		size[0] = width;
		size[1] = height;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.printlib.HBPLContext#convertPage(java.lang.Object[], int, int, jp.co.beltelio.printlib.PrintJob, jp.co.beltelio.printlib.Progress)
	 */
	@Override
	protected boolean convertPage(Object[] imgs, int w, int h, PrintJob job, Progress listener) {
		// The temp file is deleted in finally unless it was handed to a SavedPage, which then owns
		// and later deletes it.
		File fz = null;

		try {
			boolean result = false;
			int[] imgs2 = new int[3];
			// The prefix uses bitmapScale's current value and then increments it, so each page
			// gets a distinct prefix.
			fz = Util.createTempFile("HBPL_SFP_Context.PageData" + this.bitmapScale++, null, null);
			result = (fz != null);

			// compress fills imgs2, which becomes the SavedPage width, height and byte length
			// later given to putPage.
			if (result) result = compress(fz, imgs[0], w, h, imgs2, job, listener);
			if (result) {
				addPageData(new SavedPage(this, fz, imgs2[0], imgs2[1], imgs2[2]));
				fz = null;	// the saved page owns the file now
			}
	
			return result;
		}
		finally {
			if (fz != null) {
				fz.delete();
			}
		}
	}

	@Override
	protected void onDuplexPage(PrintJob job) {
		;
	}

	@Override
	protected ColorSpace getColorSpace(PrintJob job) {
		return ColorSpace.ARGB;
	}

	@Override
	protected void printBody(PrintJob p) {
		// putPage uses the writer created here, and the raster format bytes go out before any
		// page.
		this.writer = new PclXlWriter2(getOutputStream());
		this.writer.setRasterFormat(0, 7, 1);
		// Resetting the counter makes the first page of each print even-numbered, so it is the
		// isLeft side.
		this.pageCount = 0;
	}

	@Override
	protected void printTrailer(PrintJob p) {
		// Written once, after all pages.
		writer.beginSession();
	}

	@Override
	protected float getPixelScale() {
		return 300.0f;
	}

	@Override
	protected int getResolution() {
		return 2;
	}

	/**
	 * Null until printBody runs.
	 */
	private PclXlWriter2 writer;
	/**
	 * Incremented once per putPage, and its parity picks the duplex side value.
	 */
	private int pageCount;
}
