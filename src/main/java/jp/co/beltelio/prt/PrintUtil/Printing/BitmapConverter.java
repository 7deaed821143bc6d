/*
 * Renders a PrintablePage into white-backed bitmaps one horizontal band at a time and hands each
 * band to a subclass through renderBand. convert works out scale factors from the source and
 * destination boxes. It allocates the tallest band that memory allows through allocateBitmap,
 * draws the whole page shifted so that only the current rows land in the band, and then moves down
 * by the band's height. Subclasses can use onAllocated, onBitmapReady and releaseBuffers to track
 * or free their own buffers.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

public abstract class BitmapConverter {

    public BitmapConverter(PrintablePage source, int width, int height, Bitmap.Config config) {
        this.source = source;
        this.width = width;
        this.height = height;
        this.config = config;
    }

    /**
     * Copies both boxes. convert divides by srcRect's size and reads both boxes' positions, so
     * only converters built with this constructor have the boxes convert needs.
     */
    public BitmapConverter(PrintablePage pageScenery, int width, int height,
                           Bitmap.Config config, PaperBox source, PaperBox grid) {
        this(pageScenery, width, height, config);
        srcRect = new PaperBox(source);
        dstRect = new PaperBox(grid);
    }

    protected Bitmap allocateBitmap(int width, int height, Bitmap.Config config) {
        Bitmap buffer = null;

        // Halves the requested height after each OutOfMemoryError, so a request for 1000 rows
        // tries 1000, 500, 250, 125, 62, 31, 15, 7, 3 and 1 before giving up. Any other Throwable
        // stops the loop at once, and null is returned.
        for (int retry = height; retry >= 1; retry /= 2) {
            buffer = null;
            System.gc();

            try {
                buffer = Bitmap.createBitmap(width, retry, config);
                // Reports the height actually obtained, which can be smaller than the height
                // requested.
                onAllocated(width, retry, config);
                break;

            } catch (OutOfMemoryError e) {
                if (retry == 1) {
                    Log.e("PrintUtil.PictureUtil",
                            "allocateBuffer(" + width + "," + retry + ") failed. " + e);
                    break;
                }
                Log.w("PrintUtil.PictureUtil",
                        "allocateBuffer(" + width + "," + retry + ") failed. retry. " + e);

            } catch (Throwable t) {
                Log.e("PrintUtil.PictureUtil",
                        "allocateBuffer(" + width + "," + retry + ") failed. " + t);
                break;
            }
            // Reached only after an OutOfMemoryError at a height above 1, so the subclass can drop
            // buffers before the smaller retry.
            releaseBuffers();
        }

        if (buffer == null)
            Log.e("PrintUtil.PictureUtil", "allocateBuffer failed.");

        return buffer;
    }

    protected void onAllocated(int width, int height, Bitmap.Config config) {
        // default doesn't need to handle this notification
    }

    protected void releaseBuffers() {
        // default doesn't reuse generated buffers
    }

    /**
     * Returns null in every case, so callers can clear their reference in the same assignment.
     */
    protected Bitmap recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        return bitmap;
    }

    protected void onBitmapReady(Bitmap bitmap) {
        // default doesn't need to handle this notification
    }

    @SuppressWarnings("UnusedAssignment")
    public boolean convert(Progress listener) {
        Bitmap thisBand = null;
        // Starts one above the page height so that the first pass always allocates a band.
        int thisBandHeight = height + 1;
        int origin = 0;
        boolean ret = false;

        float scaleX = dstRect.size.width / srcRect.size.width;
        float scaleY = dstRect.size.height / srcRect.size.height;
        float canvasWidth = source.getWidth() * scaleX;
        float canvasHeight = source.getHeight() * scaleY;
        // The corner is the source box's position scaled and negated, so translating by it brings
        // the wanted source area to the band's top left. For example, a source x of 50 at scale 2
        // gives -100.
        PaperBox canvasArea =
                PaperBox.create(-srcRect.position.x * scaleX, -srcRect.position.y * scaleY,
                        canvasWidth, canvasHeight);

        try {
            while (origin < height) {
                if (listener != null) {
                    if (listener.isCancelled())
                        break;

                    Log.i("PrintUtil.PictureUtil", "progress=" + (float) origin / (float) height);
                    listener.setProgress((float)origin / (float)height);
                }
                // Reallocates only when fewer rows remain than the current band holds. With a
                // height of 1000 and 300-row bands, the bands start at rows 0, 300 and 600, and
                // then a new 100-row band covers row 900 onward.
                if (thisBandHeight > height - origin) {
                    thisBand = recycleBitmap(thisBand);
                    thisBand = allocateBitmap(width, height - origin, config);
                    if (thisBand == null)
                        break;

                    thisBandHeight = thisBand.getHeight();
                    onBitmapReady(thisBand);
                    Log.i("PrintUtil.PictureUtil", "PictureToBitmap.convert: bitmap allocated. " +
                            PrintingHelper.formatPoint(thisBand.getWidth(), thisBand.getHeight()));
                }
                Canvas canvas = new Canvas(thisBand);
                // Each band is repainted opaque white because a reused bitmap still holds the
                // previous band's pixels.
                canvas.drawARGB(255, 255, 255, 255);
                canvas.translate(dstRect.position.x, dstRect.position.y);
                canvas.translate(canvasArea.position.x, canvasArea.position.y);
                canvas.scale(scaleX, scaleY);
                // The whole page is drawn into each band, and the bitmap clips everything outside
                // its rows.
                source.draw(canvas);

                // generate a band to fill the wanted area
                if (!renderBand(thisBand))
                    break;

                // Moving the canvas origin up by the band height makes the next pass draw the next
                // rows.
                canvasArea.position.y -= thisBandHeight;
                origin += thisBandHeight;
            }
            // True only when every row was drawn. Cancellation, a failed allocation, or renderBand
            // returning false all leave it false.
            if (origin >= height)
                ret = true;

        } finally {
            // Runs on success and on exception, so the band and the subclass buffers are freed
            // either way.
            recycleBitmap(thisBand);
            releaseBuffers();
        }

        if (ret && listener != null)
            listener.setProgress(1);

        return ret;
    }

    /**
     * Receives each filled band. Returning false stops the conversion and makes convert return
     * false.
     */
    protected abstract boolean renderBand(Bitmap thisBand);

    protected Bitmap.Config config;
    protected int width;
    protected int height;
    protected PrintablePage source;
    protected PaperBox srcRect;

    protected PaperBox dstRect;
}
