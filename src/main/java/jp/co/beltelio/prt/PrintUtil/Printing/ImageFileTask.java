/*
 * Saves the bitmap that the BitmapConverter base class hands to renderBand as a file, using the
 * save routine of the PrintPageDrawer passed in. A caller runs the conversion and then calls
 * getFile. getFile rethrows any ConverterException caught while saving, and otherwise returns the
 * saved file, which is still null if nothing was saved.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 *
 * Render a print image to a file.
 *
 * @hide
 */
class ImageFileTask extends BitmapConverter {

    final PrintPageDrawer drawer;

    private File outputFile = null;
    /**
     * Holds a save failure so that getFile can rethrow it after the conversion returns.
     */
    private ConverterException error = null;

    private Context context;
    private ProgressTracker progressListener;

    public ImageFileTask(PrintPageDrawer drawer,
                         PrintablePage image,
                         int renderWidth,
                         int renderHeight,
                         Bitmap.Config format,
                         PaperBox sourceRect,
                         PaperBox destRect,
                         Context context,
                         ProgressTracker tracker) {
        super(image, renderWidth, renderHeight, format, sourceRect, destRect);
        this.drawer = drawer;
        this.progressListener = tracker;
        this.context = context;
    }

    /**
     * Return the rendered file.
     */
    public File getFile() throws ConverterException {
        if (error != null) {
            throw error;
        } else {
            return outputFile;
        }
    }

    @Override
    protected boolean renderBand(Bitmap bitmap) {

        // A null bitmap or a cancelled tracker gives false. A failed save still gives true, and
        // the failure shows up only through getFile.
        boolean result = bitmap != null;

        if (result) {
            if (progressListener.isCancelled()) {
                result = false;
            } else {
                try {
                    outputFile = drawer.saveBitmapFile(bitmap);
                } catch (ConverterException ex) {
                    error = ex;
                }
            }
        }

        return result;
    }
}
