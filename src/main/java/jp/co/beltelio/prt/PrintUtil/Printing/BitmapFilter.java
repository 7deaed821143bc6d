/*
 * Single-method contract that turns one source bitmap into another bitmap.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;

public interface BitmapFilter {
    Bitmap apply(Bitmap sourceBitmap);
}
