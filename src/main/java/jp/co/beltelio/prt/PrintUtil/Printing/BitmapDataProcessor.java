/*
 * Renders a scaled, offset bitmap into a byte buffer one pixel row at a time, using a reusable
 * one-row scratch bitmap and a canvas that redraws the whole source for each row.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.nio.ByteBuffer;

final class BitmapDataProcessor implements ByteBufferProcessor {
    final int width;
    final Bitmap bitmap;
    final RectF sourceOffset;
    final int totalHeight;
    final Matrix transform;
    final Rect srcRect;
    final RectF dstRect;
    final Paint paint;

    BitmapDataProcessor(int width, Bitmap bitmap, RectF sourceOffset, int totalHeight, Matrix transform, Rect drawSrcRect, RectF drawDstRect, Paint paint) {
        this.width = width;
        this.bitmap = bitmap;
        this.sourceOffset = sourceOffset;
        this.totalHeight = totalHeight;
        this.transform = transform;
        this.srcRect = drawSrcRect;
        this.dstRect = drawDstRect;
        this.paint = paint;
    }

    @Override
    public boolean doProc(ByteBuffer buffer) {
        Bitmap b = Bitmap.createBitmap(width, 1, bitmap.getConfig());
        if (b == null) {
            Log.e("PrintUtil.BitmapUtil", "Bitmap.createBitmap() failed.");
            return false;
        }
        // The scratch bitmap is created one row high, so h is 1 and the loop runs once per output
        // row: totalHeight 3 gives rows y = 0, 1, 2.
        int h = b.getHeight();
        Canvas c = new Canvas(b);
        int y = 0;
        // Done once outside save/restore, so the source offset applies to every row.
        c.translate(-sourceOffset.left, -sourceOffset.top);
        while (y < totalHeight) {
            // Clears the row to opaque white first, so areas the bitmap does not cover come out
            // white.
            c.drawARGB(255, 255, 255, 255);
            c.save();

            // Shifting up by y puts output row y at the scratch bitmap's single row before the
            // transform is applied.
            c.translate(0.0F, -y);
            c.concat(transform);
            c.drawBitmap(bitmap, srcRect, dstRect, paint);
            c.restore();
            // Each copy appends one row after the previous one in the buffer.
            b.copyPixelsToBuffer(buffer);

            y += h;
        }
        b.recycle();
        return true;
    }
}
