/*
 * Each apply call is forwarded to the wrapped PrintImage's releaseBitmap, and whatever that
 * returns is passed back unchanged.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;

/**
 * Adapts PrintImage.releaseBitmap to the BitmapFilter interface.
 */
class BitmapFilterAdapter implements BitmapFilter {
    final PrintImage image;

    BitmapFilterAdapter(PrintImage image) {
        this.image = image;
    }

    @Override
    public Bitmap apply(Bitmap sourceBitmap) {
        return image.releaseBitmap(sourceBitmap);
    }
}
