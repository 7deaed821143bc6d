/*
 * Abstract base for contexts that turn each rendered page into raw per-channel raster temp files
 * and pass them to a subclass encoder, all wrapped in PJL job framing. openDevice writes a UEL
 * reset, the subclass job setup, ENTER LANGUAGE=HBPL and the subclass body; onJobComplete later
 * writes the subclass trailer, another UEL reset and an EOJ. For each page, onPageRendered picks
 * channel names from the colour space and creates one temp file per channel, plus a source file
 * for Gray and CMYK. It then runs rasterize and convertPage in that order, splitting the page's
 * progress at progressMid. Failures are reported as error codes, and the temp files are deleted on
 * every path.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.PartialProgress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

abstract class HBPLContext
extends SpoolingPrintContext
implements PrintCommandSink {

    /*
     * ColorSpace: 色空間を表すための列挙型
     */
    public enum ColorSpace {
        Gray,
        ARGB,
        CMYK
    }

    /**
     * Channel name suffixes for the per-channel temp files; the array lengths (1, 1, 4) match the
     * numChannels chosen in onPageRendered.
     */
    protected static final String[] grayChannels = new String[] {
        "Gray"
    };
    protected static final String[] argbChannels = new String[] {
        "ARGB"
    };
    protected static final String[] cmykChannels = new String[] {
        "C", "M", "Y", "K"
    };

    /**
     * Progress split point for a page: rasterize reports over 0..progressMid and convertPage over
     * progressMid..progressEnd. Both fields are 0 unless a subclass assigns them.
     */
    protected float progressMid;
    protected float progressEnd;

    protected int bitmapScale;

    public HBPLContext(PrintController controller, Context context, FileOutputStream outputStream) {
        super(controller, context, outputStream);
    }

    @Override
    protected void openDevice(PrintJob printJob) {
        JobInfoWriter jiw = new JobInfoWriter(getOutputStream());
        jiw.writeUelReset();
        writeJobSetup(jiw, printJob);

        // ENTER LANGUAGE must come after the PJL job setup and before printBody, because data
        // after it is read in the named language rather than as PJL.
        jiw.enterLanguage("HBPL");
        printBody(printJob);
    }
    protected abstract void writeJobSetup(JobInfoWriter jiw, PrintJob printJob);
    protected abstract void printBody(PrintJob printJob);

    @Override
    protected void beforePages(PrintJob printJob) {
    }

    @Override
    public void onPageRendered(PrintJob printJob, int page, Progress listener) {

        String[]    channels = null;
        int         numChannels = 0;
        // Gray and ARGB each use one channel, with ARGB packing 4 bytes per pixel into it; CMYK
        // uses a separate file for each of the four planes.
        switch (getColorSpace(printJob)) {
        case Gray:
            channels = grayChannels;
            numChannels = 1;
            break;

        case ARGB:
            channels = argbChannels;
            numChannels = 1;
            break;

        case CMYK:
            channels = cmykChannels;
            numChannels = 4;
            break;
        }

        File[]  tmpBitmap = null;
        File    srcFile = null;

        try {
            int[] size = new int[2];
            getPageSize(size, printJob);
            final int resolution = getResolution();
            // The output raster is the page size multiplied by the integer resolution factor, e.g.
            // 595 x 842 at resolution 2 gives 1190 x 1684.
            final int bmpWidth  = size[0] * resolution;
            final int bmpHeight = size[1] * resolution;

            // テンポラリファイルの作成
            tmpBitmap = createTempFiles("HBPLContext.TmpBitmap", numChannels, channels);

            // A null array means some temp file could not be created; both steps are then skipped
            // and the page gets the draw-page error.
            boolean result = (tmpBitmap != null);

            ColorSpace cs = getColorSpace(printJob);
            // For ARGB srcFile stays null, and the finally block checks for that before deleting.
            if (cs == ColorSpace.CMYK || cs == ColorSpace.Gray) {
                srcFile = Util.createTempFile("HBPLContext.srcFile", null, null);
            }

            // 変換
            PartialProgress   progressA = new PartialProgress(listener, 0.0f, progressMid);
            // progressA and progressB split one listener into consecutive ranges, so the two steps
            // report one continuous progress for the page.
            PartialProgress   progressB = new PartialProgress(listener, progressMid, progressEnd);

            if (result)
                result = rasterize(
                    tmpBitmap,
                    srcFile,
                    page,
                    size[0],
                    size[1],
                    resolution,
                    printJob,
                    progressA);
            if (result)
                result = convertPage(tmpBitmap, bmpWidth, bmpHeight, printJob, progressB);

            // rasterize may already have set a more specific error before returning false; this
            // generic code covers both steps.
            if (result == false) {
                setError("ERR_HBPL_CON_DRAWPAGE_FAILED", "");
            }

        } catch (OutOfMemoryError err) {
            // OutOfMemoryError is caught ahead of Throwable, so it gets its own error code.
            err.printStackTrace();
            setError("ERR_HBPL_CON_OUTOFMEMORY", err.toString());
        } catch (Throwable err) {
            err.printStackTrace();
            setError("ERR_HBPL_CON_OTHER", err.toString());
        } finally {
            // テンポラリファイルの削除
            deleteFiles(tmpBitmap);
            // Cleanup sits in the finally block, so it runs after success, failure or a throw;
            // deleteFiles also accepts the null array left by a failed createTempFiles.
            if (srcFile != null)
                srcFile.delete();
        }
    }
    protected abstract void getPageSize(int[]    info, PrintJob printJob);
    protected abstract ColorSpace getColorSpace(PrintJob printJob);

    /**
     * By default the image starts at the page origin. rasterize multiplies whatever offset is
     * returned by the same scale it applies to the bitmap.
     */
    protected void getOffset(float[] offset, SizeF paperAreaPt, PrintJob printJob) {
        offset[0] = 0.0f;
        offset[1] = 0.0f;
    }
    protected abstract float getPixelScale();
    protected abstract int getResolution();

    @Override
    protected void onPagesFinished(PrintJob printJob) {
    }

    /**
     * Null arrays and null entries are skipped, and the result of each delete is ignored.
     */
    protected void deleteFiles(File[] files) {
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++)
            if (files[i] != null)
                files[i].delete();
    }

    /**
     * Draws page pageIndex into per-channel outputs and returns false on any failure. The drawing
     * runs only when outputs holds Files; for any other element type result stays false and
     * nothing is drawn. A successful run calls listener.setProgress(1.0f) without a null check, so
     * listener must be non-null whenever the method succeeds.
     */
    protected boolean rasterize(
        Object[]        outputs,
        File            inputMw,
        int             pageIndex,
        int             paperSizeWidthPt,
        int             paperSizeHeightPt,
        int             resolution,
        PrintJob        printJob,
        Progress     listener) {

        Log.i("PrintUtil.HBPLContext", "=== rasterize: Start. ===");

        // The PHOTO colour adjustment travels to the CMYK plane conversion as the phto flag.
        boolean phto =
            (printJob.getColorAdjustment() == PrintSettings$ColorAdjustment.PHOTO);
        boolean result = false;

        OutputStream[] osts = null;

        try {
            // テンポラリファイルの作成
            if (outputs[0] instanceof File) {
                // One stream is opened for each output file. If any open fails, the loop stops,
                // and the streams already opened are closed in the finally block.
                osts = new OutputStream[outputs.length];
                result = true;
                for (int i = 0; i < outputs.length; i++) {
                    // Util.openFileOutput signals failure with null instead of throwing, so result
                    // is cleared here.
                    FileOutputStream ost = Util.openFileOutput((File) outputs[i]);
                    if (ost != null)
                        osts[i] = ost;
                    else {
                        result = false;
                        break;
                    }
                }
            }

            if (result) {
                float[] imageAreaPt = new float[2];
                getOffset(imageAreaPt, printJob.getPaperArea(), printJob);
                // The scale is getPixelScale() times 0.013888889, e.g. a pixel scale of 144 gives
                // 2.0. The image offset and the bitmap are scaled by this same factor.
                float scale = 0.013888889f * getPixelScale();
                imageAreaPt[0] *= scale;
                imageAreaPt[1] *= scale;

                // 出力ファイルの用紙サイズを計算する
                final int realOutputWidth = paperSizeWidthPt * resolution;
                final ColorSpace        colorSpace = getColorSpace(printJob);
                final int               channels = (colorSpace == ColorSpace.CMYK) ? 4 : 1;
                final int               bpp = (colorSpace == ColorSpace.ARGB) ? 4 : 1;
                // bpls is the byte length of one output row in a single plane, e.g. paper width
                // 595 at resolution 2 gives 1190 pixels, so 4760 bytes for ARGB or 1190 bytes for
                // Gray and CMYK.
                final int               bpls = realOutputWidth * bpp;                       // Byte Per Line Single

                boolean fitOnePage = (printJob.getColorType() == PrintSettings$ColorType.COLOR);

                Bitmap bitmap;
                // If the source bitmap cannot be loaded, an error is recorded and the method
                // returns at once; the finally block still closes the streams.
                try {
                    // ビットマップの復元
                    bitmap = BitmapProcessor.loadBitmap((File) printJob.getSourceFiles().get(pageIndex));
                } catch (IOException e1) {
                    setError("ERR_HBPL_CON_RESTORE_BITMAP", e1.toString());
                    return false;
                } catch (OutOfMemoryError e1) {
                    setError("ERR_HBPL_CON_RESTORE_BITMAP", e1.toString());
                    return false;
                }
                if (listener != null)
                    listener.setProgress(0.0f);
                // The scaled bitmap, not the loaded one, sets how many columns (iw) and rows (ih)
                // are written.
                Bitmap rebitmap = BitmapProcessor.scaleBitmap(
                    bitmap,
                    printJob,
                    paperSizeWidthPt,
                    paperSizeHeightPt,
                    scale,
                    imageAreaPt[0],
                    imageAreaPt[1]);
                //
                // 出力処理
                //
                // 入力ビットマップサイズを記録する
                int iw = rebitmap.getWidth();
                // The width and height are read before the loaded bitmap is recycled; only
                // rebitmap is read after that point.
                int ih = rebitmap.getHeight();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                Log.i("PrintUtil.HBPLContext", "+++ picture size(pt)=" + Util.formatPoint(rebitmap.getWidth(), rebitmap.getHeight()));
                Log.i("PrintUtil.HBPLContext", "+++ picture size(px)=" + Util.formatPoint(rebitmap.getWidth() * scale, rebitmap.getHeight() * scale));
                Log.i("PrintUtil.HBPLContext", "+++ rasterize size=" + Util.formatPoint(paperSizeWidthPt, paperSizeHeightPt));
                Log.i("PrintUtil.HBPLContext", "+++ output size=" + Util.formatPoint(realOutputWidth, paperSizeHeightPt * resolution));

                // ARGB path: each pixel int is repeated resolution times along the row, and
                // writeLines repeats each row resolution times, so the image grows by resolution
                // in both directions.
                if (colorSpace != ColorSpace.CMYK && colorSpace != ColorSpace.Gray) {

                    final int[]   pixels = new int[iw * 1];
                    final byte[][] line     = (byte[][]) Array.newInstance(byte.class, channels, bpls);
                    for (int y = 0; y < ih; y ++) {
                        if (listener != null)
                            listener.setProgress((float) y / ih);
                        rebitmap.getPixels(pixels, 0, iw, 0, y, iw, 1);
                        IntBuffer   intBuffer = IntBuffer.wrap(pixels);
                        // A new big-endian view over line[0] is made for every row, so writing
                        // restarts at byte 0 and stores each pixel as A, R, G, B. Bytes past
                        // iw*resolution pixels are never written and keep their initial zeros.
                        ByteBuffer  byteBuffer = ByteBuffer.wrap(line[0]);
                        IntBuffer   intBuffer2 = byteBuffer.asIntBuffer();
                        for (int x = 0; x < iw; x++) {
                            int argb = intBuffer.get();
                            for (int bsm = 0; bsm < resolution; bsm++) {
                                intBuffer2.put(argb);
                            }
                        }
                        // Passing null for bufs works here because lines is non-null, so
                        // writeLines never reads bufs.
                        result = writeLines(outputs, osts, line, null, resolution);
                        if (!result)
                            return false;
                    }

                }
                else {
                    // pixels is sized to the full output width, but each row reads only iw pixels
                    // from the scaled bitmap.
                    final int pixels[] = new int[realOutputWidth];
                    byte[][] line = (byte[][]) Array.newInstance(byte.class, channels, bpls);

                    if (colorSpace == ColorSpace.Gray)
                    {
                        // Gray writes each row resolution times straight to the single stream
                        // instead of going through writeLines.
                        OutputStream st = osts[0];
                        for (int y = 0; y < ih; y ++)
                        {
                            if (listener != null)
                                listener.setProgress(
                                    (float) y / ih);
                            rebitmap.getPixels(pixels, 0, iw, 0, y, iw, 1);
                            IntBuffer   intBuffer = IntBuffer.wrap(pixels);
                            ByteBuffer  byteBuffer = ByteBuffer.wrap(line[0]);
                            for (int x = 0; x < iw; x++) {
                                int argb = intBuffer.get();
                                // Red, green and blue come from bits 16-23, 8-15 and 0-7 of the
                                // packed pixel; alpha is not used.
                                int gl = GraphicsUtil.toGray(
                                    (argb >> 16) & 0xFF,
                                    (argb >> 8) & 0xFF,
                                    (argb >> 0) & 0xFF);
                                // The grey level is inverted, so white (255) is written as 0 and
                                // black (0) as 255.
                                int gl8 = 255 - gl;
                                for (int bsm = 0; bsm < resolution; bsm++) {
                                    byteBuffer.put((byte) gl8);
                                }
                            }
                            for (int bsm = 0; bsm < resolution; bsm++) {
                                if (!Util.writeBytes(st, line[0])) {
                                    Log.e("PrintUtil.HBPLContext", "Util.write(st, line) failed.");
                                    return false;
                                }
                            }
                        }
                    }
                    else            // CMYK
                    {
                        // ビットマップの画素をそのまま中間ファイルへ書き出す
                        RandomAccessFile srcRaf = Util.openRandomAccess(inputMw, "rw");
                        // CMYK copies the raw bitmap pixels into inputMw through a read-write
                        // mapping of rowBytes*ih bytes. Closing the file after mapping does not
                        // invalidate the mapping.
                        long srcSize = rebitmap.getRowBytes() * ih;
                        rebitmap.copyPixelsToBuffer(Util.mapChannel(srcRaf.getChannel(),
                            FileChannel.MapMode.READ_WRITE, 0L, srcSize));
                        Util.closeQuietly(srcRaf);
                    }

                    // Only the four-output case runs the plane conversion; Gray has a single
                    // output and skips this block.
                    if (outputs.length == 4) {
                        // Every map, the source and each plane, is width*height*4 bytes, e.g.
                        // 595*842*4 = 2,003,960.
                        long intermediatePagesize = paperSizeWidthPt * paperSizeHeightPt * 4;
                        RandomAccessFile intermediateRaf = Util.openRandomAccess(inputMw, "rw");
                        MappedByteBuffer intermediate = Util.mapChannel(intermediateRaf.getChannel(),
                            FileChannel.MapMode.READ_WRITE, 0,
                            intermediatePagesize);
                        Util.closeQuietly(intermediateRaf);

                        MappedByteBuffer[]  buffers = new MappedByteBuffer[outputs.length];
                        for (int ch = 0; ch < outputs.length; ch++) {
                            RandomAccessFile channelRaf = Util.openRandomAccess((File) outputs[ch], "rw");
                            buffers[ch] =
                                Util.mapChannel(channelRaf.getChannel(),
                                    FileChannel.MapMode.READ_WRITE, 0,
                                    intermediatePagesize);
                            Util.closeQuietly(channelRaf);
                        }

                        if (listener != null)
                            listener.setProgress(0.3f);

                        // dlutDouble receives the intermediate map, the four plane maps, the paper
                        // size and phto. Progress is reported at 0.3 just before this call and at
                        // 0.9 just after it.
                        Util.dlutDouble(intermediate, buffers[0], buffers[1],
                            buffers[2], buffers[3], paperSizeWidthPt, paperSizeHeightPt, phto);

                        if (listener != null)
                            listener.setProgress(0.9f);
                    }

                }

                // The scaled bitmap is recycled once every row or plane has been written.
                rebitmap.recycle();
            }

        } finally {
            // Streams are closed even after an early return. A failed close turns a successful
            // result into false.
            if (osts != null) {
                for (int i = 0; i < osts.length; i++) {
                    if (!Util.closeQuietly(osts[i])) {
                        Log.e("PrintUtil.HBPLContext", "convert: Util.close(osts[" + i
                            + "] failed.");
                        result = false;
                    }
                }
            }
        }

        if (result) {
            listener.setProgress(1.0f);
        }

        Log.i("PrintUtil.HBPLContext", "=== rasterize: End. ===");

        return result;
    }

    /**
     * Writes each channel's row scale times, which makes the vertical enlargement. When streams
     * are given it writes lines, or the backing array of bufs when lines is null. Without streams,
     * each outputs entry is cast to a ByteBuffer and lines is put into it. It returns false at the
     * first failed write, leaving earlier channels already written.
     */
    protected boolean writeLines(Object[] outputs, OutputStream[] osts,
        byte[][] lines, MappedByteBuffer[] bufs, int scale) {
        // Write each channel.
        for (int ch = 0; ch < outputs.length; ch++) {
            // Repeat the scale.
            for (int bsm = 0; bsm < scale; bsm++) {
                if (osts != null) {
                    if (lines != null) {
                        if (!Util.writeBytes(osts[ch], lines[ch])) {
                            Log.e("PrintUtil.HBPLContext", "Util.write(st, line) failed.");
                            return false;
                        }
                    } else {
                        if (!Util.writeBytes(osts[ch], bufs[ch].array())) {
                            Log.e("PrintUtil.HBPLContext", "Util.write(st, line) failed.");
                            return false;
                        }
                    }
                } else {
                    ByteBuffer buf = (ByteBuffer) outputs[ch];
                    buf.put(lines[ch]);
                }
            }
        }
        return true;
    }

    protected abstract boolean convertPage(
        Object[] outputs,
        int bmpWidth,
        int bmpHeight,
        PrintJob printJob,
        Progress listener);

    protected abstract void printTrailer(PrintJob printJob);

    protected File[] createTempFiles(
        String pre,
        int numChannels,
        String[] channels) {

        // 出力テンポラリファイルを作成する
        File[]  outTemps = new File[numChannels];
        // Temp file names are pre plus the channel suffix, so channels needs at least numChannels
        // entries. One failed creation makes the whole result null.
        for (int c = 0; c < numChannels; c++) {
            outTemps[c] = Util.createTempFile(pre + channels[c], null, null);
            if (outTemps[c] == null) {
                outTemps = null;
                break;
            }
        }
        return outTemps;
    }

    @Override
    public boolean isJobAllowed(PrintJob printJob) {
        if (!super.isJobAllowed(printJob))
            return false;

        return true;
    }

    @Override
    public void onJobFinished(PrintJob printJob) {
        super.onJobFinished(printJob);
    }

    @Override
    protected void onJobComplete(PrintJob printJob) {
        // The subclass trailer goes before the closing UEL reset and EOJ, which switch the printer
        // back to PJL. The EOJ is written without a job name.
        printTrailer(printJob);

        PjlWriter   jiw = new JobInfoWriter(getOutputStream());
        jiw.writeUelReset();

        jiw.writeEndOfJob(null);
    }
}
