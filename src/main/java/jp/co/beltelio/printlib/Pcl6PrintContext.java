/*
 * Turns each page's bitmap into PCL XL raster data and spools it, wrapping the pages in job-level
 * header and trailer commands. Job header and trailer commands go straight to getOutputStream(),
 * while page commands go to pageStream, a temporary page file opened in isJobAllowed and handed
 * over as FilePageData in onJobFinished. Pixel rows are packed into byte rows, written to a
 * temporary block file in blocks of up to 400 rows, and each block is copied into the page stream
 * after a header carrying its byte count. GraphicsStateHelper wraps the image in clip, translate
 * and rotate commands on the same page stream.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

class Pcl6PrintContext extends SpoolingPrintContext implements Printable {
    // Compression mode for PCL; 3 selects delta-row compression.
    private int compressionMode = 3;
    /**
     * Scratch buffers sized by allocateRowBuffers and dropped by releaseBuffers; pixelRow holds
     * one ARGB row read from the bitmap, currentRow and previousRow the packed bytes of the row
     * being written and of the row before it.
     */
    private int[] pixelRow;
    private byte[] currentRow;
    private byte[] previousRow;
    /**
     * Temporary file and stream receiving the current block's rows; openCompressedFiles creates a
     * new pair for each block and clearCacheFile closes and removes it.
     */
    private File compressedFile = null;
    private OutputStream compressedStream = null;
    /**
     * Encoded bytes written for the current block in compression mode 3; readImage uses it as the
     * block's data length and resetCompressedState zeroes it.
     */
    private int compressedBytes = 0;
    /**
     * Taken from the writer in isJobAllowed and passed to encodeRuns so row data follows the
     * writer's byte order.
     */
    private int byteOrder;

    /**
     * Page spool stream and file, opened by isJobAllowed and closed in onJobFinished, after which
     * the file belongs to a FilePageData.
     */
    private OutputStream pageStream;
    private File pageFile;
    /**
     * Incremented each time isJobAllowed names a page file, keeping the names distinct.
     */
    private int pageCount;

    public Pcl6PrintContext(PrintController controller, Context context, FileOutputStream outputStream) {
        super(controller, context, outputStream);
    }

    /**
     * The default label sits above DUPLEX_LONGEDGE, so every type except short edge returns 1;
     * short edge returns 0.
     */
    private static int toDuplexCode(PrintSettings$DuplexType duplexType) {
        switch (duplexType) {
            default:
            case DUPLEX_LONGEDGE:
                return 1;
            case DUPLEX_SHORTEDGE:
                return 0;
        }
    }

    /**
     * Fills sizes[0] and sizes[1] with the paper's width and height for every size, then returns
     * its code, or -1 for sizes without one so beginPageSession writes the width and height
     * instead.
     */
    private static int toPaperSizeCode(PrintSettings$OutputSize outputSize, float[] sizes) {
        SizeF size = PaperSizes.getSize(outputSize);
        sizes[0] = size.width;
        sizes[1] = size.height;
        switch (outputSize) {
            case A3:
                return 5;
            case POSTCARD:
                return 14;
            case A4:
                return 2;
            case A5:
                return 16;
            case B4:
                return 10;
            case B5:
                return 11;
            case LEGAL:
                return 1;
            case LETTER:
                return 0;
            case TABLOID:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Bypass tray maps to 2; every other source maps to 1.
     */
    private static int toPaperSourceCode(PrintSettings$PaperSource paperSource) {
        switch (paperSource) {
            case BYPASS_TRAY:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Maps true to 0 and false to 1; both callers pass true, so 0 is written.
     */
    private static int booleanToFlag(boolean flag) {
        return flag ? 0 : 1;
    }

    /**
     * Loads the bitmap, centers and clips a target-sized box inside areaSize, rotates when
     * orientations call for it, then fits the image into the box and converts it. A load failure
     * only sets an error and returns before pushState, so pushes and pops stay paired.
     */
    private void pictureToPrintData(File file, boolean mono, SizeF areaSize, SizeF targetSize, boolean rotPortrait, GraphicsStateHelper graphicsState, Progress progressListener) {
        Bitmap bitmap;
        try {
            bitmap = BitmapProcessor.loadBitmap(file);
        } catch (IOException e) {
            setError("ERR_PCL6_CON_RESTORE_BITMAP", e.toString());
            return;
        } catch (OutOfMemoryError e) {
            setError("ERR_PCL6_CON_RESTORE_BITMAP", e.toString());
            return;
        }
        SizeF imageSize = SizeF.of(bitmap.getWidth(), bitmap.getHeight());
        graphicsState.pushState();
        PositionedRect area = PositionedRect.fromOriginSize(PointF.ZERO, areaSize);
        // Orientations differ: either rotate the image or swap the target size.
        boolean pisPrtLand = SizeF.isPortraitSize(imageSize) ^ SizeF.isPortraitSize(targetSize);
        // When exactly one of image and target is portrait: with rotPortrait false the target is
        // swapped to the image's orientation, with it true the target is kept and the image is
        // rotated below; when both agree, no rotation is done.
        if (pisPrtLand) {
            if (!rotPortrait) {
                targetSize = SizeF.swapped(targetSize);
            }
        } else {
            rotPortrait = false;
        }
        PositionedRect placement = PositionedRect.centerIn(area, targetSize);
        graphicsState.clipToPlacement(placement);
        PointF origin = placement.origin;
        graphicsState.translate(origin.x, origin.y);
        // After translating to the placement origin, later coordinates are relative to it, so the
        // origin is reset to zero.
        placement.origin = new PointF(PointF.ZERO);
        // The 270 rotation makes the box's width and height trade roles, so its size is swapped
        // before fitting; the translate by minus the height shifts the origin back by the box
        // height.
        if (rotPortrait) {
            graphicsState.rotate(270.0f);
            graphicsState.translate(-placement.size.height, 0.0f);
            placement.size = SizeF.swapped(placement.size);
        }
        convertBitmap(bitmap, PositionedRect.centerIn(placement, SizeF.fitInside(imageSize, placement.size)), mono, progressListener);
        Log.i("PrintUtil.PCL6Context", "=== pictureToPrintData: exit. ===");
        // The bitmap is recycled after conversion and before popState, freeing its pixel memory.
        bitmap.recycle();
        graphicsState.popState();
    }

    /**
     * Each step skips a part that is already null, so this can run when no block file is open.
     */
    private void clearCacheFile() {
        try {
            if (compressedStream != null) {
                compressedStream.close();
            }
            compressedStream = null;
            if (compressedFile != null) {
                compressedFile.delete();
            }
            compressedFile = null;
        } catch (IOException e) {
            Log.e("PrintUtil.PCL6Context", "clear cashe file failed.");
        }
    }

    /**
     * Writes the raster header for the block starting at startRow with height rows and the byte
     * count that follows. When outputBytes is 0 the count falls back to depth*x*height, e.g.
     * 3*1000*400 = 1,200,000 for a full color block of 1000-pixel rows.
     */
    void readImage(int x, int height, int depth, int outputBytes, int startRow) {
        Log.i("PrintUtil.PCL6Context", "readImage=(" + x + "," + height + ")");
        Log.d("test", "readImage only command");
        int compressedBytes = outputBytes;
        if (compressedBytes == 0) {
            compressedBytes = depth * x * height;
        }
        new PclXlWriter(getPageStream(), getResolution()).drawRasterRows(startRow, height, compressionMode, compressedBytes);
    }

    /**
     * Writes the image setup into the page stream: position at the placement origin, the mode
     * value compressMode (1 for mono, 2 for color from convertBitmapRows), and the x by y pixel
     * size with the placement size as the destination.
     */
    void beginImage(int x, int y, PositionedRect placement, int compressMode) {
        Log.i("PrintUtil.PCL6Context", "beginImage=(" + x + "," + y + ")");
        PclXlWriter writer = new PclXlWriter(getPageStream(), getResolution());
        writer.setMarginOffset(204);
        writer.setCursorPosition(placement.origin.x, placement.origin.y);
        writer.setMediaSource(compressMode);
        writer.defineRasterPattern(x, y, placement.size.width, placement.size.height);
    }

    /**
     * Row buffers take 1 byte per pixel for mono and 3 for color, e.g. 3000 bytes each for a
     * 1000-pixel color row.
     */
    public void allocateRowBuffers(int x, int height, boolean mono) {
        int colorDepth = mono ? 1 : 3;
        this.pixelRow = new int[x];
        this.currentRow = new byte[colorDepth * x];
        this.previousRow = new byte[(!mono ? 3 : 1) * x];
        Log.d("DeltaRow", "Length:" + (this.currentRow.length * 2));
    }

    /**
     * Each block opens a fresh temporary file, receives up to 400 rows, then gets its header from
     * readImage, its data appended by copyCompressedData, and its file removed by
     * resetCompressedState. The header needs the block's byte count, known only after encoding,
     * hence the temporary file. Example: 1000 rows give blocks starting at 0, 400 and 800, the
     * last holding 200 rows.
     */
    public void convertBitmapRows(Bitmap bitmap, PositionedRect placement, boolean mono, Progress progressListener) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap.Config config = bitmap.getConfig();
        int colorbytes = mono ? 1 : 3;
        beginImage(width, height, placement, mono ? 1 : 2);
        // Zeroing currentRow gives the first row an all-zero previous row; it is not cleared
        // between blocks, so each block's first row is compared with the previous block's last
        // row.
        Arrays.fill(this.currentRow, (byte) 0);
        int row;
        for (int startRow = 0; startRow < height; startRow = row) {
            if (!openCompressedFiles()) {
                return;
            }
            row = startRow;
            // Rows are compressed and sent in blocks of up to 400.
            for (int lines = 0; lines < 400 && row < height; lines++, row++) {
                if (progressListener != null) {
                    // On cancel the raster object is closed and the method returns; the still-open
                    // block file is removed later by clearCacheFile in onJobFinished.
                    if (progressListener.isCancelled()) {
                        endRasterImage();
                        return;
                    }
                    // Progress is the fraction of rows started, e.g. row 250 of 1000 gives 0.25.
                    progressListener.setProgress((float) row / height);
                }
                // The row just written becomes the previous row before the new one is packed into
                // currentRow.
                System.arraycopy(this.currentRow, 0, this.previousRow, 0, this.currentRow.length);
                bitmap.getPixels(this.pixelRow, 0, width, 0, row, width, 1);
                // Passing width with lineLength 1 packs exactly one row of width pixels.
                if (!writeRowPixels(this.previousRow, this.currentRow, this.pixelRow, width, 1, mono, config)) {
                    setError("ERR_PCL6_CON_OUTPUTPIXELS", "");
                    return;
                }
            }
            // row - startRow is 400 for every block except possibly the last.
            readImage(width, row - startRow, colorbytes, getCompressedBytes(), startRow);
            copyCompressedData();
            resetCompressedState();
        }
        endRasterImage();
    }

    /**
     * Takes the page's source image by index, clips to the job's drawable area and moves the
     * origin there, then draws the image with rotation allowed; both pushes are matched by pops
     * afterwards.
     */
    @Override
    public void onPageRendered(PrintJob job, int pageIndex, Progress listener) {
        List<File> sourceFiles = job.getSourceFiles();
        File file = sourceFiles.get(pageIndex);
        boolean mono = job.getColorType() == PrintSettings$ColorType.MONO;
        GraphicsStateHelper graphicsStateHelper = new GraphicsStateHelper(this, this);
        PositionedRect drawableArea = job.getDrawableArea(job.getPaperArea());
        SizeF size = drawableArea.size;
        SizeF targetSize = SizeF.of(size.width, size.height);
        graphicsStateHelper.pushState();
        graphicsStateHelper.pushState();
        graphicsStateHelper.clipToPlacement(drawableArea);
        PointF origin = drawableArea.origin;
        graphicsStateHelper.translate(origin.x, origin.y);
        pictureToPrintData(file, mono, drawableArea.size, targetSize, true, graphicsStateHelper, listener);
        graphicsStateHelper.popState();
        graphicsStateHelper.popState();
    }

    @Override
    public boolean prepareJob(PrintJob printJob) {
        return super.prepareJob(printJob);
    }

    /**
     * Packs lineCount*lineLength pixels from rowData into curRow as gray or RGB bytes, then writes
     * them to the block file. In mode 3 the row is encoded with preRow into a buffer twice the row
     * length, and only the encoded length is written and added to compressedBytes; in other modes
     * the raw row is written and nothing is counted. Returns false when a write fails.
     */
    public boolean writeRowPixels(byte[] preRow, byte[] curRow, int[] rowData, int lineCount, int lineLength, boolean mono, Bitmap.Config config) {
        int startCompress = lineCount * lineLength;
        if (mono) {
            BitmapProcessor.packGrayscale(curRow, rowData, startCompress, 255);
        } else {
            BitmapProcessor.packRgb(curRow, rowData, startCompress, 255);
        }
        if (compressionMode == 3) {
            byte[] rowByteData = new byte[(curRow.length * 2)];
            int rowCompressedBytes = BitmapProcessor.encodeRuns(preRow, curRow, curRow.length, rowByteData, byteOrder);
            if (!Util.writeBytesRange(compressedStream, rowByteData, 0, rowCompressedBytes)) {
                Log.e("PrintUtil.PCL6Context", "stream.write(pixels) failed.");
                return false;
            }
            this.compressedBytes += rowCompressedBytes;
        } else if (!Util.writeBytes(compressedStream, curRow)) {
            Log.e("PrintUtil.PCL6Context", "stream.write(pixels) failed.");
            return false;
        }
        return true;
    }

    /**
     * The row buffers exist only for the duration of one image.
     */
    public void convertBitmap(Bitmap bitmap, PositionedRect placement, boolean mono, Progress progressListener) {
        allocateRowBuffers(bitmap.getWidth(), bitmap.getHeight(), mono);
        convertBitmapRows(bitmap, placement, mono, progressListener);
        releaseBuffers();
    }

    /**
     * Besides the parent's check, opens a new page spool file and writes the page-begin commands
     * into it; returns false when the file or its stream can't be created.
     */
    @Override
    public boolean isJobAllowed(PrintJob job) {
        if (!super.isJobAllowed(job)) {
            return false;
        }
        File tempFile = null;
        FileOutputStream fileOutputStream = null;
        boolean result = false;
        try {
            tempFile = Util.createTempFile("PCL6Context.PageData" + (pageCount++), null, null);
            if (tempFile != null) {
                fileOutputStream = Util.openFileOutput(tempFile);
                if (fileOutputStream != null) {
                    pageFile = tempFile;
                    pageStream = fileOutputStream;
                    // Ownership has passed to the fields; nulling the locals keeps the finally
                    // block from closing the stream or deleting the file.
                    fileOutputStream = null;
                    tempFile = null;
                    result = true;
                }
            }
        } finally {
            Util.closeQuietly(fileOutputStream);
            if (tempFile != null) {
                tempFile.delete();
            }
        }
        if (!result) {
            return false;
        }
        int flag = booleanToFlag(true);
        int simplexMode;
        int duplexMode;
        // Long or short edge writes a duplex code and sets simplex to -1 so it is skipped; any
        // other type writes simplex 0 and no duplex.
        switch (job.getDuplexType()) {
            case DUPLEX_LONGEDGE:
            case DUPLEX_SHORTEDGE:
                duplexMode = toDuplexCode(job.getDuplexType());
                simplexMode = -1;
                break;
            default:
                simplexMode = 0;
                duplexMode = -1;
                break;
        }
        float[] sizes = new float[2];
        int paperSize = toPaperSizeCode(job.getOutputSize(), sizes);
        int paperSource = toPaperSourceCode(job.getPaperSource());
        PclXlWriter pclXlWriter = new PclXlWriter(getPageStream(), getResolution());
        byteOrder = pclXlWriter.getByteOrder();
        // A null label and a duplexOption of -1 make beginPageSession write neither.
        pclXlWriter.beginPageSession(flag, paperSource, paperSize, sizes[0], sizes[1], null, -1, simplexMode, duplexMode, -1);
        pclXlWriter.endOutput();
        pclXlWriter.setCursorOrigin(0.0f, 0.0f);
        pclXlWriter.setRectangleSize(1.0f, 1.0f);
        pclXlWriter.setPlaneCount(0);
        pclXlWriter.setMarginOffset(204);
        pclXlWriter.setStartRow(0);
        pclXlWriter.setEndRow(0);
        pclXlWriter.endPath();
        return true;
    }

    /**
     * Removes any leftover block file, writes the copy count unless aborted (1 when collating,
     * otherwise the job's copies), closes the page stream and queues the page file as
     * FilePageData, which then owns and later deletes it. A close failure sets an error but the
     * page data is still queued.
     */
    @Override
    public void onJobFinished(PrintJob printJob) {
        clearCacheFile();
        if (!isAborted()) {
            PclXlWriter pclXlWriter = new PclXlWriter(getPageStream(), getResolution());
            boolean collate = printJob.isCollateEnabled();
            pclXlWriter.setCopies(collate ? 1 : printJob.getCopies());
        }
        if (!Util.closeQuietly(pageStream)) {
            setError("ERR_PCL6_CON_PAGEDATASTREAM", "");
        }
        pageStream = null;
        addPageData(new FilePageData(this, pageFile));
        super.onJobFinished(printJob);
    }

    @Override
    protected float getProgressCeiling() {
        return 0.0f;
    }

    /**
     * Writes the job header straight to the output stream: reset, job settings, account and
     * authentication, then print attributes and the PCL XL stream header. If accounting is on and
     * the authentication attributes fail to write, an error is set and nothing after them is
     * written, the PCL XL header included.
     */
    @Override
    protected void beforePages(PrintJob printJob) {
        JobInfoWriter jobInfoWriter = new JobInfoWriter(getOutputStream());
        jobInfoWriter.writeUelReset();
        jobInfoWriter.writeJobCommand(new Object[]{"MODE", "PRINTER"});
        jobInfoWriter.writeSetting("STRINGCODESET", "CP932");
        jobInfoWriter.writeAccountName(printJob.getAlternateJobName());
        if (printJob.hasAccounting() && !jobInfoWriter.writeAuthAttributes(printJob.getUserId2(), printJob.getPasscodeForUserId2(), printJob.getDomainName2(), printJob.getAccountId2(), printJob.getBillingId2(), printJob.getPasscodeForBillingId2())) {
            setError("ERR_PCL6_CON_PUTAUTHINFO", "");
        } else {
            jobInfoWriter.writeDeviceNameAsUser();
            jobInfoWriter.writeNup(printJob.getNup());
            jobInfoWriter.writePaperType(printJob.getPaperType(), printJob.getPaperSource() == PrintSettings$PaperSource.BYPASS_TRAY);
            jobInfoWriter.writeRenderMode(printJob.getColorType());
            jobInfoWriter.writeColorAdjustment(printJob.getColorAdjustment(), false);
            jobInfoWriter.enterLanguage("PCLXL");
            PclXlWriter pclXlWriter = new PclXlWriter(getOutputStream(), getResolution());
            pclXlWriter.writeHeader();
            pclXlWriter.startRasterFrame();
            pclXlWriter.writeColorSpace();
        }
    }

    @Override
    protected void onJobComplete(PrintJob job) {
    }

    /**
     * Writes the same page-begin sequence as isJobAllowed, but directly to the output stream and
     * followed by writeFxCcHeader and endPageSetup instead of the margin and row settings.
     */
    @Override
    protected void onDuplexPage(PrintJob printJob) {
        int flag = booleanToFlag(true);
        int simplexMode;
        int duplexMode;
        switch (printJob.getDuplexType()) {
            case DUPLEX_LONGEDGE:
            case DUPLEX_SHORTEDGE:
                duplexMode = toDuplexCode(printJob.getDuplexType());
                simplexMode = -1;
                break;
            default:
                simplexMode = 0;
                duplexMode = -1;
                break;
        }
        float[] sizes = new float[2];
        int paperSize = toPaperSizeCode(printJob.getOutputSize(), sizes);
        int paperSource = toPaperSourceCode(printJob.getPaperSource());
        PclXlWriter pclXlWriter = new PclXlWriter(getOutputStream(), getResolution());
        pclXlWriter.beginPageSession(flag, paperSource, paperSize, sizes[0], sizes[1], null, -1, simplexMode, duplexMode, -1);
        pclXlWriter.endOutput();
        pclXlWriter.setCursorOrigin(0.0f, 0.0f);
        pclXlWriter.setRectangleSize(1.0f, 1.0f);
        pclXlWriter.setPlaneCount(0);
        pclXlWriter.writeFxCcHeader();
        pclXlWriter.endPageSetup();
    }

    /**
     * Closes the PCL XL part on the output stream and appends the job trailer with job info, date,
     * time and document name.
     */
    @Override
    protected void onPagesFinished(PrintJob job) {
        PclXlWriter pclXlWriter = new PclXlWriter(getOutputStream(), getResolution());
        pclXlWriter.beginPage();
        pclXlWriter.endPageBlock();
        JobInfoWriter jobInfoWriter = new JobInfoWriter(getOutputStream());
        jobInfoWriter.writeUelReset();
        jobInfoWriter.writeJobInfo(job);
        jobInfoWriter.writeDate();
        jobInfoWriter.writeTime();
        jobInfoWriter.writeDocName(job.getAlternateJobName());
        jobInfoWriter.writeEndOfJob(null);
    }

    @Override
    protected void openDevice(PrintJob printJob) {
    }

    void endRasterImage() {
        new PclXlWriter(getPageStream(), getResolution()).endRasterObject();
    }

    public int getCompressedBytes() {
        return this.compressedBytes;
    }

    /**
     * Null before isJobAllowed opens a page file and after onJobFinished closes it; writers built
     * on it in between write into the spool file.
     */
    OutputStream getPageStream() {
        return this.pageStream;
    }

    /**
     * PclXlWriter scales coordinates by this value over 72, so 72 units become 600 device units.
     */
    int getResolution() {
        return 600;
    }

    /**
     * Appends the whole current block file to the page stream through a 4096-byte buffer; returns
     * false when no block file exists or an I/O error occurs.
     */
    public boolean copyCompressedData() {
        if (compressedFile == null) {
            return false;
        }
        FileInputStream openInputStream = Util.openFileInput(compressedFile);
        OutputStream pageStream = getPageStream();
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                int read = openInputStream.read(buffer);
                if (-1 == read) {
                    break;
                }
                pageStream.write(buffer, 0, read);
            }
            openInputStream.close();
            return true;
        } catch (IOException e) {
            Log.e("PrintUtil.PCL6Context", "cannot output compress data.");
            return false;
        }
    }

    public void releaseBuffers() {
        pixelRow = null;
        currentRow = null;
        previousRow = null;
        Log.d("DeltaRow", "Buffer released.");
    }

    /**
     * Creates the block file and its stream for the next block; a false result makes
     * convertBitmapRows stop.
     */
    public boolean openCompressedFiles() {
        boolean isOpenFile = false;
        compressedFile = Util.createTempFile("PCL6Context.CompressData", null, null);
        if (compressedFile != null) {
            isOpenFile = true;
        }
        if (isOpenFile) {
            compressedStream = Util.openFileOutput(compressedFile);
            isOpenFile = compressedStream != null;
        }
        return isOpenFile;
    }

    /**
     * Runs after each block is copied so the next block's byte count starts at zero and goes to a
     * new file.
     */
    void resetCompressedState() {
        compressedBytes = 0;
        clearCacheFile();
    }
}
