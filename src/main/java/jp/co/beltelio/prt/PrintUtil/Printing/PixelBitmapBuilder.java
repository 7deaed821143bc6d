/*
 * Buffer step that creates a bitmap of the fixed width, height and config and fills it from the
 * buffer's pixel bytes. After doProc returns true, the caller reads the result from the bitmap
 * field.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

class PixelBitmapBuilder implements ByteBufferProcessor {
    final int width;
    final int height;
    final Bitmap.Config config;
    Bitmap bitmap;

    PixelBitmapBuilder(int width, int height, Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.config = config;
    }

    @Override
    public boolean doProc(ByteBuffer ars) {
        // A new bitmap is created on each call and replaces any bitmap from an earlier call.
        bitmap = Bitmap.createBitmap(width, height, config);
        Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            Log.e("PrintUtil.BitmapUtil", "Bitmap.createBitmap() failed.");
            return false;
        }
        // copyPixelsFromBuffer reads from the buffer's current position and throws if fewer than
        // width × height × bytes-per-pixel bytes remain.
        bitmap.copyPixelsFromBuffer(ars);
        return true;
    }
}
