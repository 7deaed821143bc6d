package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 画像データ(Bitmap)の生成・変換をサポートするクラスです。
 */
public class BitmapUtil {

    /**
     * Four bytes per pixel, one for each channel.
     */
    private static final int BPP_RGBA8888 = 4;

    /**
     * Bytes per pixel for a bitmap config; configs not listed here give 0, which makes every
     * buffer size computed from it 0.
     */
    public static int bytesPerPixel(Bitmap.Config config)
    {
        switch (config) {
        case ALPHA_8:
            return 1;

        case ARGB_4444:
        case RGB_565:
            return 2;

        case ARGB_8888:
            return BPP_RGBA8888;
        }

        return 0;
    }

    /**
     * Returns a bitmap made from the specified subset of the source bitmap,
     * transformed by the given matrix. The pixels are buffered in a direct
     * buffer, or in a temporary file when no buffer can be allocated; the
     * temporary file is deleted before returning.
     *
     * @param source
     *            The bitmap we are subsetting
     * @param x
     *            The x coordinate of the first pixel in source
     * @param y
     *            The y coordinate of the first pixel in source
     * @param width
     *            The number of pixels in each row
     * @param height
     *            The number of rows
     * @param m
     *            Matrix to be applied to the pixels
     * @param filter
     *            Not used; the pixels are always drawn with filtering.
     * @param bitmapFilter
     *            Optional bitmap filter applied to the source; its result is
     *            returned when building the new bitmap fails.
     * @param ctx
     *            A context for creating the temporary file.
     * @return The new bitmap, the source bitmap if no buffer could be prepared,
     *         or null if drawing the pixels failed.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter,
            BitmapFilter bitmapFilter, Context ctx) {

        File file = null;
        Object pixels = null;

        try {
            Bitmap.Config config = source.getConfig();

            Rect srcArea = new Rect(x, y, x + width, y + height);
            RectF srcRect = new RectF(0.0f, 0.0f, srcArea.width(), srcArea.height());
            RectF dstRect = new RectF();
            m.mapRect(dstRect, srcRect);

            // The destination size is the source area's bounds after the matrix. For example, a
            // 100x50 area rotated 90 degrees gives 50x100.
            int dstWidth = Math.round(dstRect.width());
            int dstHeight = Math.round(dstRect.height());

            // Size in bytes is dstWidth*dstHeight*bpp; for example, 50x100 in ARGB_8888 needs
            // 20000 bytes.
            ByteBuffer buf = PrintingHelper.allocateDirectBuffer(dstWidth * dstHeight * bytesPerPixel(config));

            if (buf != null) {
                pixels = buf;
            } else {
                // When no direct buffer is available, the pixels go through a temporary file
                // instead.
                pixels = file = FileManager.resolveFile("BitmapUtil.createBitmap", null, null, ctx);
                if (file == null) {
                    Log.e("PrintUtil.BitmapUtil", "FileManager.createTempFile() failed.");
                }
            }

            // With neither a buffer nor a file, the source is returned unchanged.
            if (pixels == null) {
                return source;
            }

            if (!createPixels(pixels, source, dstWidth, dstHeight, srcArea, srcRect, dstRect, m, true)) {
                Log.e("PrintUtil.BitmapUtil", "BitmapUtil.createPixels() failed.");
                return null;
            }

            // The filter runs only after the pixels are drawn, and its result is used only if
            // decoding fails.
            final Bitmap actualSrc = (null != bitmapFilter) ? bitmapFilter.apply(source) : source;

            try {
                Bitmap result = decodeBitmap(pixels, dstWidth, dstHeight, config);
                return result;
            } catch (Throwable ex) {
                Log.e("PrintUtil.BitmapUtil", "BitmapUtil.createBitmap(file) failed. " + ex);
                return actualSrc;
            }
        } finally {
            // The temporary file is removed on every exit path, including early returns and
            // exceptions.
            if (file != null) file.delete();
        }

    }

    /**
     * Returns null when the pixel holder is neither a File nor a ByteBuffer, or when the build
     * fails.
     */
    private static Bitmap decodeBitmap(Object pixels, int width, int height, Bitmap.Config config) {
        final int BPP = bytesPerPixel(config);
        PixelBitmapBuilder processor = new PixelBitmapBuilder(width, height, config);
        boolean ret = false;

        if (pixels instanceof File) {
            ret = PrintingHelper.doWithMappedFile((File) pixels, width * height * BPP, processor);
        } else if (pixels instanceof ByteBuffer) {
            ret = processor.doProc((ByteBuffer) pixels);
        }

        return ret ? processor.bitmap : null;
    }

    /**
     * Draws the transformed source into the pixel holder, either a mapped file or a buffer.
     */
    private static boolean createPixels(Object pixels, Bitmap source,
            int dstWidth, int dstHeight, Rect srcArea, RectF srcRect, RectF dstRect,
            Matrix matrix, boolean filter) {

        Log.i("PrintUtil.BitmapUtil", "createPixels: enter.");

        final int BPP = bytesPerPixel(source.getConfig());
        Paint p = new Paint();
        p.setFilterBitmap(filter);
        p.setARGB(255, 0, 255, 0);
        p.setTextSize(300);

        final BitmapDataProcessor processor = new BitmapDataProcessor(dstWidth, source, dstRect, dstHeight, matrix,
                srcArea, srcRect, p);

        boolean ret = false;

        if (pixels instanceof File) {
            ret = PrintingHelper.doWithMappedFile((File)pixels, dstWidth * dstHeight * BPP, processor);
        } else if (pixels instanceof ByteBuffer) {
            ret = processor.doProc((ByteBuffer)pixels);
        }

        Log.i("PrintUtil.BitmapUtil", "createPixels: exit.");
        return ret;
    }

}
