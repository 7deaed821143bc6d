/*
 * Turns bitmaps into printer-ready bytes. A bitmap is loaded from a raw store or an image file,
 * then redrawn onto a white ARGB_8888 page, where drawBitmapFitted centres it, fits it and rotates
 * a landscape source inside the job's drawable area. The page pixels are then packed into gray or
 * RGB bytes. encodeRuns delta-compresses one packed row against the previous row, using
 * countMatchingBytes to size each changed run and writeRun to emit it. No method keeps state
 * between calls, and the caller supplies and sizes every buffer.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

class BitmapProcessor extends GraphicsUtil {

    /**
     * Any config not listed returns 0, so a size computed from it comes out empty rather than
     * throwing.
     */
    public static int bytesPerPixel(Bitmap.Config config) {
        int bytes = 0;

        switch (config) {
            case ALPHA_8:
                bytes = 1;
                break;
            case RGB_565:
                bytes = 2;
                break;
            case ARGB_4444:
                bytes = 2;
                break;
            case ARGB_8888:
                bytes = 4;
                break;
        }

        return bytes;
    }

    // Counts consecutive differing bytes starting at component2Begin, at most 8.
    private static int countMatchingBytes(byte[] component1, byte[] component2, int component2Begin, int component2End) {
        int matchingBytes;
        int i;
        // The byte at component2Begin is taken as differing already, so the count starts at 1 and
        // the scan starts at the next byte. For example, begin 1 with bytes 2 and 3 also differing
        // and byte 4 equal gives 3.
        matchingBytes = 1;
        i = component2Begin + 1;
        while (matchingBytes < 8) {
            if (i >= component2End || component1[i] == component2[i]) {
                break;
            }
            ++i;
            matchingBytes++;
        }
        return matchingBytes;
    }

    /**
     * Emits one run at o[val3]. The header byte holds the skip length1 in its low 5 bits and
     * length2 - 1 in its top 3 bits, so length2 must be 1 to 8. A skip of 31 or more sets the low
     * bits to 0x1F and appends (length1 - 31) / 255 bytes of 0xFF plus one remainder byte, and the
     * length2 new bytes follow. Example: skip 300 with run 4 writes 0x7F, 0xFF, 14 and 4 data
     * bytes, returning 7.
     */
    private static int writeRun(byte[] o, byte[] rowImage1, int offset, int length1, int length2, int val3) {
        int off = val3;
        if (length1 < 31) {
            o[off++] = (byte) (length1 | ((length2 - 1) << 5));
        } else {
            o[off++] = (byte) (0x1F | ((length2 - 1) << 5));
            int length4 = (length1 - 31);
            int num4 = (length4 / 255);
            if (num4 != 0) {
                Arrays.fill(o, off, off + num4, (byte) 0xFF);
                off += num4;
            }
            o[off++] = (byte) (length4 % 255);
        }
        System.arraycopy(rowImage1, offset, o, off, length2);
        return (off + length2) - val3;
    }

    /**
     * Delta-encodes rowImage2 against rowImage1 into output from index 2 on; off counts payload
     * bytes and off2 marks where the current unchanged stretch began. Each differing run is
     * written with its skip measured from off2. The payload length goes little-endian into
     * output[0..1], and the total including those two bytes is returned, so identical rows give 2.
     * Example: rows 0,0,0,0 and 0,5,6,0 produce 3,0,0x21,5,6 and return 5.
     */
    public static int encodeRuns(byte[] rowImage1, byte[] rowImage2, int length, byte[] output, int charset) {
        int off = 0;
        int off2 = 0;
        for (int i = 0; i < length; ++i) {
            if (rowImage1[i] != rowImage2[i]) {
                int num3 = BitmapProcessor.countMatchingBytes(rowImage1, rowImage2, i, length);
                off += BitmapProcessor.writeRun(output, rowImage2, i, i - off2, num3, off + 2);
                off2 = i + num3;
                // Minus one because the loop's ++i then lands on off2, the first byte after the
                // run.
                i = off2 - 1;
            }
        }

        output[0] = (byte) ((off >> 0) & 0xFF);
        output[1] = (byte) ((off >> 8) & 0xFF);
        return off + 2;
    }

    /**
     * Creates an outputWidth by outputHeight ARGB_8888 page filled white. The origin is moved by
     * the translated rect's origin and by the source rect's origin times the size ratios, and the
     * canvas is scaled by the ratios of the two rects' sizes. drawBitmapFitted then draws into
     * that transformed canvas.
     */
    public static Bitmap scaleBitmap(Bitmap inputBitmap, PrintJob printJob, int outputWidth, int outputHeight, float scaleFactor, float paddingOffset, float offsetY) {
        Bitmap bitmap = null;
        float width1 = inputBitmap.getWidth();
        float height1 = inputBitmap.getHeight();
        printJob.getPaperArea();

        PositionedRect scaledOffsetRect = PositionedRect.fromCoords(0, 0, width1, height1);
        PositionedRect translatedPositionedRect = PositionedRect.fromCoords(paddingOffset, offsetY, width1 * scaleFactor, height1 * scaleFactor);
        float widthRatio = (translatedPositionedRect.size).width / (scaledOffsetRect.size).width;
        float heightRatio = (translatedPositionedRect.size).height / (scaledOffsetRect.size).height;
        PointF scaledOffset = scaledOffsetRect.origin;
        PositionedRect positionedScaledOffset = PositionedRect.fromCoords(scaledOffset.x * widthRatio, scaledOffset.y * heightRatio, inputBitmap.getWidth() * widthRatio, inputBitmap.getHeight() * heightRatio);
        bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(255, 255, 255, 255);
        PointF translateOffset = translatedPositionedRect.origin;
        canvas.translate(translateOffset.x, translateOffset.y);
        PointF scaledOffset2 = positionedScaledOffset.origin;
        canvas.translate(scaledOffset2.x, scaledOffset2.y);
        canvas.scale(widthRatio, heightRatio);
        BitmapProcessor.drawBitmapFitted(inputBitmap, printJob, canvas);

        return bitmap;
    }

    public static Bitmap loadBitmap(File file) throws IOException {
        String extension = Util.getExtension(file);
        Bitmap bitmap = null;
        if (Util.isRawExtension(extension)) {
            bitmap = BitmapStore.restoreBitmap(file);
        } else if (Util.isImageExtension(extension)) {
            Bitmap rawBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            bitmap = rawBitmap;
        }
        // A null here means either no extension test matched or a decoder returned null, so this
        // method never returns null.
        if (bitmap == null) {
            throw new IOException("Failed to decode bitmap");
        }
        return bitmap;
    }

    public static void drawBitmapFitted(Bitmap bitmap, PrintJob printJob, Canvas canvas) {
        int white = 255;
        canvas.drawARGB(white, white, white, white);
        boolean shouldRotate = bitmap.getWidth() > bitmap.getHeight();
        PositionedRect drawableArea = printJob.getDrawableArea(printJob.getPaperArea());
        SizeF areaSize = SizeF.of((drawableArea.size).width, (drawableArea.size).height);
        canvas.save();
        canvas.clipRect(drawableArea.toRectF());
        PointF point = drawableArea.origin;
        canvas.translate(point.x, point.y);
        SizeF bitmapSize = SizeF.of(bitmap.getWidth(), bitmap.getHeight());
        canvas.save();

        PositionedRect positionedImageArea = PositionedRect.fromOriginSize(PointF.ZERO, (drawableArea.size));
        PositionedRect center = PositionedRect.centerIn(positionedImageArea, areaSize);
        canvas.clipRect(center.toRectF());
        PointF topLeft = center.origin;
        canvas.translate(topLeft.x, topLeft.y);
        // A copy rather than PointF.ZERO itself, because PointF fields are mutable and ZERO is
        // shared.
        center.origin = new PointF(PointF.ZERO);
        if (shouldRotate) {
            // With a clip w wide and h high, rotating 270 degrees and then shifting by -h maps the
            // swapped h-by-w box back onto the clip: point (0,0) lands at (0,h) and point (h,0) at
            // (0,0).
            canvas.rotate(270.0f);
            canvas.translate(-(center.size).height, 0);
            center.size = SizeF.swapped(center.size);
        }
        SizeF fitInsideSize = SizeF.fitInside(bitmapSize, center.size);
        PositionedRect fitCenter = PositionedRect.centerIn(center, fitInsideSize);
        float widthRatio = (fitCenter.size).width / (bitmapSize.width);
        float heightRatio = (fitCenter.size).height / (bitmapSize.height);
        canvas.translate((fitCenter.origin).x, (fitCenter.origin).y);
        canvas.scale(widthRatio, heightRatio);
        // Paint flag 2 is Paint.FILTER_BITMAP_FLAG, so scaled pixels are filtered; the two
        // restores undo the two saves.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(2));
        canvas.restore();
        canvas.restore();
    }

    /**
     * A fully transparent pixel becomes backgroundColor, while any other alpha keeps its color
     * channels unblended; packed needs length bytes.
     */
    public static void packGrayscale(byte[] packed, int[] raw, int length, int backgroundColor) {
        int off = 0;
        for (int i = 0; i < length; ++i) {
            int pixel = raw[i];
            int alpha = (pixel >> 24) & 255;
            if (alpha != 0) {
                packed[off++] = (byte) GraphicsUtil.toGray((pixel >> 16) & 255, (pixel >> 8) & 255, (pixel >> 0) & 255);
            } else {
                packed[off++] = (byte) backgroundColor;
            }
        }
    }

    /**
     * Same alpha rule as packGrayscale but with three bytes per pixel in R, G, B order, so packed
     * needs 3 * length bytes.
     */
    public static void packRgb(byte[] packed, int[] raw, int length, int backgroundColor) {
        int off = 0;
        for (int i = 0; i < length; ++i) {
            int pixel = raw[i];
            int alpha = (pixel >> 24) & 255;
            if (alpha != 0) {
                packed[off++] = (byte) ((pixel >> 16) & 255);
                packed[off++] = (byte) ((pixel >> 8) & 255);
                packed[off++] = (byte) ((pixel >> 0) & 255);
            } else {
                packed[off++] = (byte) backgroundColor;
                packed[off++] = (byte) backgroundColor;
                packed[off++] = (byte) backgroundColor;
            }
        }
    }
}
