/*
 * Turns rendered page channels (one byte per pixel, CMYK or a single gray plane) into packed,
 * JBIG-encoded temp files and then streams them to the device. printBody creates the PrinterStream
 * in the printer field and writes the job settings record. convertPage then runs
 * screenAndCompress, which calls screen and then compress for each channel, and queues the
 * resulting files as a FilePageData. Later, put on that page data calls putPage, which writes a
 * layout record, copies the files in output order and writes a status record. putPage reads the
 * printer field, so printBody must run before any page is sent.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.PartialProgress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * AioPrintコンテキスト。
 */
class AioPrintContext extends HBPLContext
	implements DeviceCapabilities {
    private static final String[] COLOR_NAMES = {"C", "M", "Y", "K"};
    /**
     * Assigned in printBody and read by putPage; putPage has no stream to write to until printBody
     * has run.
     */
    private PrinterStream printer;

    public AioPrintContext(PrintController controller, Context context,
        FileOutputStream fileStream){
        super(controller, context, fileStream);

        progressMid = 0.5f;
        progressEnd = 0.5f;
    }
    
    /**
     * Rounds up to whole bytes at 2 bits per pixel: width 5088 gives 10183/8 = 1272 bytes, and
     * width 5 gives 17/8 = 2.
     */
    private int bytesPerRow(int width) {
	return (width * 2 + 7) / 8; // 2 bits/pixel
    }

    /**
     * Any size not listed, including the photo sizes, gets 0; writeLayout then sends explicit
     * dimensions instead of zeros.
     */
    private static int sizeCode(PrintSettings$OutputSize size) {
        int code = 0;
	switch (size) {
	case A4:      code = 1; break;
	case B5:      code = 2; break;
	case A5:      code = 3; break;
	case LETTER:  code = 4; break;
	case LEGAL:   code = 7; break;
	case POSTCARD: code = 13; break;
	default:      code = 0; break;
	}
	return code;
    }

    /**
     * Plain paper's code depends on the size, with postcard size getting its own code; paper types
     * not listed keep the initial 1.
     */
    private static int mediaCode(PrintSettings$PaperType type,
        PrintSettings$OutputSize size) {
        int code = 1;
	switch (type) {
	case LIGHT_CARD:    code = 3; break;
	case LIGHT_CARD_S2: code = 10; break;
	case PLAIN:
	    if (size == PrintSettings$OutputSize.POSTCARD) {
		code = 14;
	    } else {
		code = 1;
	    }
	    break;
	}
	return code;
    }

    /**
     * Writes width and height in 600 dpi dots (points times 600/72). Listed sizes use a fixed
     * width, and other widths are rounded to a multiple of 32 with a floor of 2400. For example,
     * 500 points gives 4167, 4167 % 32 = 7, so the width becomes 4192.
     */
    private void fillPixelSize(int[] pixelSize, PrintSettings$OutputSize size) {
    	SizeF pointSize = PaperSizes.getSize(size); // point

	switch (size) {
	case A4:       pixelSize[0] = 5088; break;
	case LETTER:   pixelSize[0] = 5152; break;
	case POSTCARD: pixelSize[0] = 2560; break;
	case PHOTO_4x6: pixelSize[0] = 2400; break;
	case PHOTO_2L:  pixelSize[0] = 3040; break;
	default:
	    // point -> 600dpi dot
	    pixelSize[0] = Math.round(pointSize.width * 8.333333f);
	    
	    // 横幅は32の倍数にすること
            int mod = pixelSize[0] % 32;
            if (mod != 0) pixelSize[0] += (32 - mod);

	    // 最小幅
	    if (pixelSize[0] < 2400) {
		pixelSize[0] = 2400;
	    }
	    break;
	}

        pixelSize[1] = Math.round(pointSize.height * 8.333333f);
    }

    /**
     * JBIG-encodes one channel of packed 2-bit rows from a File or a ByteBuffer into dst. dst is
     * mapped at the raw length sdlen, and setFileLength then cuts it to the encoded length. An
     * encoded length of 0 counts as failure.
     */
    private boolean compress(File dst,
            Object src, int width, int height, Progress li) {
	final String KTAG = "PrintUtil.HBPL_AIO_Context";
	Log.i(KTAG, "=== compress: Start. ===");

	Progress jobListener =
		new PartialProgress(li, 0.0f, 1.0f);

	RandomAccessFile ost = null;
	MappedByteBuffer obuf = null;
	FileInputStream ist = null;
	ByteBuffer ibuf = null;
	boolean succeeded = false;
	// Matches the layout that screen leaves behind: height rows of bytesPerRow(width) bytes each.
	int sdlen = bytesPerRow(width) * height;
	int edlen = 0;

	// Breaking out of this labeled try skips the remaining steps but still runs finally, so open
	// streams are closed on every early exit.
	exit:
	try {
	    if (src instanceof File) {
		File f = (File) src;
		ist = Util.openFileInput(f);
		succeeded = (ist != null);
		if (!succeeded) break exit;
		FileChannel channel = ist.getChannel();
		ibuf = Util.mapChannel(channel, FileChannel.MapMode.READ_ONLY, 0L, sdlen);
		succeeded = (ibuf != null);
	    } else if (src instanceof ByteBuffer) {
		ibuf = (ByteBuffer) src;
		ibuf.rewind();
		succeeded = true;
	    }
	    if (!succeeded) break exit;

	    ost = Util.openRandomAccess(dst, "rw");
	    succeeded = (ost != null);
	    if (!succeeded) break exit;
	    FileChannel channel = ost.getChannel();
	    obuf = Util.mapChannel(channel, FileChannel.MapMode.READ_WRITE, 0L, sdlen);
	    succeeded = (obuf != null);
	    if (!succeeded) break exit;

	    edlen = Util.jbigEncode(obuf, ibuf, width, height, jobListener);
	    Log.i(KTAG, "encodedLength=" + edlen);
	    succeeded = (edlen != 0);
	    if (!succeeded) break exit;
	    // Flushes the mapped pages to the file before its length is cut to edlen.
	    obuf.force();
	    succeeded = Util.setFileLength(ost, edlen);
	    if (!succeeded) {
		Log.e(KTAG, "compress: Util.setLength(ost) failed.");
		break exit;
	    }
	} finally {
	    Util.closeQuietly(ist);
	    // A failed close of the output turns the result into failure even after a successful
	    // encode.
	    if (!Util.closeQuietly(ost)) {
		Log.e(KTAG, "compress: Util.close(ost) failed.");
		succeeded = false;
	    }
	}
	Log.i(KTAG, "=== compress: End. ===");
	return succeeded;
    }

    /**
     * Screens one channel of width*height bytes in place, then packs it to 2 bits per pixel. Each
     * row is read from mbuf and written back through buf at slen bytes, and slen never exceeds
     * width. The write position therefore trails the read position, and unread input is never
     * overwritten.
     */
    private boolean screen(Object src, int width, int height, int color, Progress li) {
	final String KTAG = "PrintUtil.HBPL_AIO_Context";
	Log.i(KTAG, "=== screening: Start. ===");

	RandomAccessFile iost = null;
	int slen = 0;
	ByteBuffer mbuf = null;
	ByteBuffer buf = null;
	boolean succeeded = false;
	try {
	    exit: {
		slen = bytesPerRow(width);
		final int hlen = width * height;
		if (src instanceof File) {
		    File f = (File) src;
		    iost = Util.openRandomAccess(f, "rw");
		    succeeded = (iost != null);
		    if (!succeeded) break exit;
		    FileChannel channel = iost.getChannel();
		    mbuf = Util.mapChannel(channel, FileChannel.MapMode.READ_WRITE, 0L, hlen);
		    succeeded = (mbuf != null);
		    if (!succeeded) break exit;
		} else if (src instanceof ByteBuffer) {
		    mbuf = (ByteBuffer) src;
		    mbuf.rewind();
		    succeeded = true;
		}
		if (!succeeded) break exit;
		
		// Shares content with mbuf but keeps its own position, which lets reading and writing
		// advance at different rates.
		buf = mbuf.duplicate();
		Progress jobListener1 =
		    new PartialProgress(li, 0.0f, 0.5f);
		Util.screening(buf, mbuf, width, height, color, jobListener1);
		// Both views restart at 0: mbuf for reading the screened rows, buf for writing the packed
		// rows from the start.
		mbuf.rewind();
		buf.rewind();

		Progress jobListener2 =
		    new PartialProgress(li, 0.5f, 0.5f);
		final boolean isPad = ((width % 8) != 0);
		// Holds one full row; after packBits only its first slen bytes are written back.
		byte[] dst = new byte[width];
		for (int j = 0; j < height; ++j) {
		    if (jobListener2.isCancelled()) { succeeded = false; break; }
		    jobListener2.setProgress((float)j/(float)height);
		    Util.getBytesFromBuffer(mbuf, dst);
		    Util.packBits(dst, width, isPad);
		    buf.put(dst, 0, slen);
		}
	    }
	    // Only a file source is flushed and truncated, to slen*height bytes. A ByteBuffer source
	    // keeps its capacity, with the packed rows at its front.
	    if ((succeeded) && (iost != null)) {
		((MappedByteBuffer) buf).force();
		succeeded = Util.setFileLength(iost, slen * height);
		if (!succeeded) {
		    Log.e(KTAG, "screening: Util.setLength(iost) failed.");
		}
	    }
	} finally {
	    Util.closeQuietly(iost);
	}
	Log.i(KTAG, "=== screening: End. ===");
	return succeeded;
    }

    /**
     * Sends one page: a layout record carrying each channel's byte length, then each file's bytes
     * in 64 KiB chunks, then a status record, which is written only if every copy succeeds.
     */
    private boolean putPage(File[] src, int width, int height,
        PrintJob settings, Progress li) {
        final String KTAG = "PrintUtil.HBPL_AIO_Context";
	Log.i(KTAG, "=== putPage: Start. ===");

    	PrintSettings$OutputSize media = settings.getOutputSize();
	int outputSize = sizeCode(media);
    	SizeF medium = PaperSizes.getSize(media);
	int mediaType = mediaCode(settings.getPaperType(), media);
        boolean withColor = settings.getColorType() == PrintSettings$ColorType.COLOR;
	int colorMode = withColor ? 1 : 0;
	int colorOrder[] = { 0, 1, 2, 3 };

        long cylen = 0;
        long mylen = 0;
        long clen = 0;
        long klen = 0;
	// In monochrome only src[0] exists; its length is reported as the K length, and the other
	// three lengths stay 0.
	if (withColor) {
            cylen = src[colorOrder[0]].length();
            mylen = src[colorOrder[1]].length();
            clen = src[colorOrder[2]].length();
            klen = src[colorOrder[3]].length();
        } else {
            klen = src[0].length();
        }
	PrinterStream printer = this.printer;
	long imageWidth = width;
	long imageHeight = height;
	// Color reports one byte per pixel, while monochrome reports packed rows; for example, width
	// 2400 gives 600 bytes per row.
	long tmpLen = (withColor) ? (imageWidth * imageHeight) : bytesPerRow(width) * imageHeight;
	long imageLen = cylen + mylen + clen + klen;
	// The lengths reach writeLayout as src[2], src[1], src[0], src[3], the same order the loop
	// below sends the files. The paper size is passed in millimetres times ten.
	long totalLen = imageLen;

	// 版の長さは出力順に並べる
	printer.writeLayout(imageWidth, imageHeight, tmpLen, totalLen, 
			    outputSize, mediaType, colorMode,
			    600,
			    clen, mylen, cylen, klen,
			    Math.round(UnitConverter.pointsToMillimeters(medium.width)) * 10,
			    Math.round(UnitConverter.pointsToMillimeters(medium.height)) * 10);

	// 出力順
	int layerOrder[] = { withColor ? 2 : 0, 1, 0, 3 };

	// Each channel gets an equal share of progress; four channels get 0.25 each.
	final float unit = 1.0f / src.length;
	boolean succeeded = true;
	exit:
	for (int j = 0; j < src.length; ++j) {
	    Progress jobListener = new PartialProgress(li, j * unit, unit);
	    if (jobListener.isCancelled()) { succeeded = false; break; }
	    // In color, j = 0..3 selects src[2], src[1], src[0], src[3]. In monochrome src has one
	    // entry and layerOrder[0] is 0, so src[0] is sent.
	    File f = src[colorOrder[layerOrder[j]]];

	    int remainder = (int) f.length();

	    FileInputStream ist = null;
	    try {
		ist = Util.openFileInput(f);
		if (ist != null) {
		    OutputStream outputStream = getOutputStream();
		    int totalLength = remainder;
		    int chunk = 64 * 1024;
		    byte[] temp = new byte[chunk];

		    while (remainder > 0) {
			if (jobListener.isCancelled()) { succeeded = false; break exit; }
			jobListener.setProgress((float)(totalLength-remainder)/(float)totalLength);
			// The last chunk shrinks to what remains: a 150000-byte file is sent as 65536, 65536
			// and 18928 bytes.
			if (remainder < chunk) {
			    chunk = remainder;
			}
			int readed = Util.readBufferRange(ist, temp, 0, chunk);
			// A short read fails the whole page instead of sending a partial plane.
			if (readed != chunk) { succeeded = false; break exit; }
			succeeded = Util.writeBytesRange(outputStream, temp, 0, chunk);
			if (!succeeded) { break exit; }
			remainder -= chunk;
		    }
            	    // Needed for an empty file, which skips the loop and would otherwise keep the
            	    // previous channel's value.
            	    succeeded = true;
		} else {
            	    Log.e(KTAG, "open srcFile failed.");
		    succeeded = false;
		}
	    } finally {
		if (!Util.closeQuietly(ist)) {
		    Log.e(KTAG, "putPage: Util.close(ist) failed.");
		}
	    }
	    if (!succeeded) break;
	}
	if (succeeded) {
	    // On failure or cancellation no status record is written.
	    printer.writeStatus(false);
	}
	if (succeeded) {
	    li.setProgress(1.0f);
	}
	Log.i(KTAG, "=== putPage: End. ===");
	return succeeded;
    }

    /**
     * For each channel, screens it and then compresses it into dst[j]; each channel gets an equal
     * progress share, split in half between the two steps. When src[0] is a File, one direct
     * buffer is reused so both steps work in memory. If allocation fails or a read comes up short,
     * the File itself is processed instead.
     */
    private boolean screenAndCompress(File[] dst, Object[] src,
        int width, int height, Progress li) {
	final String KTAG = "PrintUtil.HBPL_AIO_Context";
	Log.i(KTAG, "=== screening & compress: Start. ===");

	int nc = src.length;
	int pixels = width * height;
	boolean isAlloc = (src[0] instanceof File);
	ByteBuffer screen = null;
	screen = (isAlloc) ? Util.allocateDirectBuffer(pixels) : null;
	if (screen != null) {
	    Log.i(KTAG, "+++ Use Direct Buffer for screeningAndCompress buffer.");
	}
	final float unit = 1.0f / src.length;
	boolean succeeded = true;
	for (int j = 0; j < nc; ++j) {
	    Progress jobListener0 = new PartialProgress(li, j * unit, unit);
	    Log.i(KTAG, "--- color=" + j);
	    if (li.isCancelled()) { succeeded = false; break; }

	    Object ir = null;
	    if (screen != null) {
		RandomAccessFile rof = Util.openRandomAccess((File) src[j], "r");
		if (rof != null) {
		    int readed;
		    try {
			screen.rewind();
			// Any exception closes the file before rethrowing; on normal completion it is closed
			// after this block.
			readed = Util.readChannel(rof.getChannel(), screen);
		    } catch (Throwable e) {
			Util.closeQuietly(rof);
			throw e;
		    }
		    // Only a complete read of width*height bytes is used; otherwise sr stays the File.
		    if (readed == pixels) {
			ir = screen;
		    }
		}
		Util.closeQuietly(rof);
	    }
	    Object sr = (ir == null) ? src[j] : ir;

	    {
		Progress jobListener1 =
		    new PartialProgress(jobListener0, 0.0f, 0.5f);
		// 単色の場合はK版として処理する
		int color = (src.length == 1) ? 3 : j;

		// screen packs the data back into sr, and compress reads that same sr, so screening must
		// come first.
		succeeded = screen(sr, width, height, color, jobListener1);
		if (!succeeded) break;
	    	if (li.isCancelled()) { succeeded = false; break; }
	    }
	    {
		Progress jobListener2 =
		    new PartialProgress(jobListener0, 0.5f, 0.5f);

		succeeded = compress(dst[j], sr, width, height, jobListener2);
		if (!succeeded) break;
	    }
	}
	if (succeeded) {
	    li.setProgress(1.0f);
	}
	Log.i(KTAG, "=== screening & compress: End. ===");
	return succeeded;
    }

    /**
     * The host is fixed to "Unknown" and the user is the device name. A null or empty job name is
     * replaced by the alternate name. COPIES is 1 when collation is enabled and the copy count
     * otherwise. Simplex turns both duplex settings OFF; any other duplex type turns both ON.
     */
    @Override
    protected void writeJobSetup(JobInfoWriter w, PrintJob job) {
	String jobName = job.getJobName();
        String user = null;
        String host = null;

        user = JobInfoWriter.getDeviceName();
        host = "Unknown";
        if (!((jobName == null) || jobName.isEmpty())) {
	} else {
            jobName = job.getAlternateJobName();
        }

	w.writeJobCommand("NAME", "PRINTER");
	w.writeSetting("JOBATTR", "DOCU:" + jobName);
	w.writeSetting("JOBATTR", "OWNR:SYSTEM");
	w.writeSetting("JOBATTR", "USER:" + user);
	w.writeSetting("JOBATTR", "HOST:" + host);

        int pagesInBook = 1;
	w.writeSetting("QTY", Integer.valueOf(pagesInBook));
	int collate = job.isCollateEnabled() ? 1 : job.getCopies();
	w.writeSetting("COPIES", Integer.valueOf(collate));
	boolean simplex = job.getDuplexType() == PrintSettings$DuplexType.SIMPLEX;
	w.writeSetting("DUPLEX", simplex ? "OFF" : "ON");
	w.writeSetting("IWAMANUALDUP", simplex ? "OFF" : "ON");
	w.writeSetting("IWASIDE2START", Integer.valueOf(2));
	w.writeSetting("MEDIASOURCE", Integer.valueOf(0));
	w.writeValue(job.getColorType());
	w.writeSetting("RESOLUTION", Integer.valueOf(600));
	w.writeSetting("BITSPERPIXEL", Integer.valueOf(2));
    }
    
    /**
     * Returns a fixed offset by paper size. y is -10 for the listed sizes; x is -10 for A4, B5, A5
     * and legal, and -12 for letter, postcard and the photo sizes. Any other size gets (0, 0).
     */
    @Override
    protected void getOffset(float[] dst, SizeF size, PrintJob settings) {
        float x = 0.0f;
        float y = -10.0f;
        PrintSettings$OutputSize outputSize = settings.getOutputSize();
        switch (outputSize) {
            case A4:
            case B5:
            case A5:
            case LEGAL:
                x = -10.0f;
                break;
            case LETTER:
            case POSTCARD:
            case PHOTO_4x6:
            case PHOTO_2L:
                x = -12.0f;
                break;
            default:
                x = y = 0.0f;
                break;
        }
        
        dst[0] = x;
        dst[1] = y;
    }

    /**
     * Scales the 600 dpi size to getPixelScale: with 300 the scale is 0.5, so A4's 5088 width
     * becomes 2544. Fractions are truncated, not rounded.
     */
    @Override
    protected void getPageSize(int[] dst, PrintJob settings) {
        fillPixelSize(dst, settings.getOutputSize());
        float scale = getPixelScale() / 600.0f;
        dst[0] = (int)((float) dst[0] * scale);
        dst[1] = (int)((float) dst[1] * scale);
    }

    /**
     * Creates one temp file per channel, fills them through screenAndCompress, and on success
     * queues them in a FilePageData. Clearing outputFile after that handoff makes finally pass
     * null instead of files the page data now owns. On failure or an exception, the files are
     * passed to deleteFiles.
     */
    @Override
    protected boolean convertPage(Object[] src, int width, int height,
        PrintJob settings, Progress li) {
    	boolean succeeded = false;
 
	File[] outputFile = null;
	try {
	    String fileBaseName = "HBPL_AIO_Context.PageData" + (bitmapScale++);
	    int channels = src.length;
	    outputFile = createTempFiles(fileBaseName, channels, cmykChannels);
	    succeeded = (outputFile != null);

	    if (succeeded) {
		succeeded = screenAndCompress(outputFile, src, width, height, li);
	    }

	    if (succeeded) {
		FilePageData data = new FilePageData(this, outputFile, width, height);
		addPageData(data);
		// ファイルはページデータが削除する
		outputFile = null;
	    }
	} finally {
	    deleteFiles(outputFile);
	}
        return succeeded;
    }

    /**
     * Keeps one page's compressed files until put sends them through putPage. destroy deletes them
     * once and then sets _dataFiles to null.
     */
    private class FilePageData extends PrintContext.PageData {
	private File[] _dataFiles = null;
	private int _dataWidth = 0;
	private int _dataHeight = 0;

	public FilePageData(PrintContext context, File[] dataFiles,
	    int width, int height) {
	    // The qualified super call binds the inherited inner PageData to the given context.
	    context.super();
	    _dataFiles = dataFiles;
	    _dataWidth = width;
	    _dataHeight = height;
	}

	@Override
	public void destroy() {
	    if (_dataFiles != null) {
		Log.i("PrintUtil.HBPL_AIO_Context", "_dataFiles[0]=" + _dataFiles[0]);
		deleteFiles(_dataFiles);
		_dataFiles = null;
	    }
	}

	@Override
	public boolean put(PrintJob settings, Progress li) {
	    return putPage(_dataFiles, _dataWidth, _dataHeight, settings, li);
	}
    }

    @Override
    protected void onDuplexPage(PrintJob settings) {
    }

    /**
     * Color jobs get CMYK and all others Gray, matching the four-file and one-file cases that
     * putPage handles.
     */
    @Override
    protected HBPLContext.ColorSpace getColorSpace(
        PrintJob settings) {
        return (settings.getColorType() == PrintSettings$ColorType.COLOR) ?
            ColorSpace.CMYK : ColorSpace.Gray;
    }

    /**
     * Creates the stream that putPage writes to and sends the job settings; the count sent is 1
     * with collation on and the copy count otherwise.
     */
    @Override
    protected void printBody(PrintJob settings) {
	OutputStream rawOut = this.getOutputStream();
        PrinterStream printer = this.printer = new PrinterStream(rawOut);

	int pageInbook = settings.isCollateEnabled() ? 1 : settings.getCopies();
	printer.writeJobSettings(pageInbook, 0, 1, false, true);
    }
    
    @Override
    protected void printTrailer(PrintJob settings) {
    }

    /**
     * Rendering resolution that getPageSize divides by 600 to scale the 600 dpi sizes.
     */
    @Override
    protected float getPixelScale() {
        return 300.0f;
    }

    @Override
    protected int getResolution() {
    	return 2;
    }
}
