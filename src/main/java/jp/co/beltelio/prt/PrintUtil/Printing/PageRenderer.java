/*
 * Contract for a page drawer: it exposes a canvas and a ColorMode through getDocument, computes an
 * image's scale for a paper box, and draws bitmaps while reporting progress.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface PageRenderer {
    ColorMode getDocument();

    SizeFloat computeScale(PrintImage image, PaperBox paperUsed);

    void drawBitmap(Bitmap inputBitmap, PaperBox paperUsed, Progress progress);

    Canvas getCanvas();
}
