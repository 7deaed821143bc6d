package com.obvovan.mfc.brprint.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Print preview data generating class<br>
 */
public class PreviewFactory
{
    /**
     * Generate preview data
     * @param printMode print mode
     * @param inFileName source image file
     * @param outFileName preview file to write
     * @param paperSize paper size
     * @param drawSize drawable area size
     * @param borderless to print of borderless
     * @param colorMode color mode (1: gray scale)
     * @param maxWidth max width of preview
     * @param maxHeight max height of preview
     * @return false if the source image could not be decoded, otherwise true
     * @throws IOException File I/O error
     * @throws OutOfMemoryException Out of memory
     */
    public static boolean createPreviewFile(
            final int printMode,
            final String inFileName,
            final String outFileName,
            final Point paperSize,
            final Point drawSize,
            final boolean borderless,
            final int colorMode,
            int maxWidth,
            int maxHeight)
            throws IOException, OutOfMemoryException {
        // Height-to-width ratio of the printable area; the preview keeps this shape. A zero
        // drawSize.x gives infinity, not an exception.
        double dAspectRatio = (double)drawSize.y / (double)drawSize.x;

        RectF dstRect  = new RectF();
        RectF drawRect = new RectF();
        System.gc();

        // Decided width and height untill the input maximum
        if ((double)maxHeight / (double)maxWidth < (double)dAspectRatio) {
            // maxWidth, whole number to break off, be wasted
            maxWidth = (int)((double)maxHeight / (double)dAspectRatio);
        }
        else {
            maxHeight = (int)((double)maxWidth * (double)dAspectRatio);
        }

        // The lastly decided width and height untill the input maximum
        float fWidth  = (float)maxWidth;
        float fHeight = (float)maxHeight;

        Bitmap dstBitmap, convertedBitmap;

        try {
            dstRect.set(0, 0, fWidth, fHeight);

            // This of Image size position offset(borderless == true)
            float wOffset = 0;
            float hOffset = 0;

            if (!borderless) {
                // Margins scale with the preview: each side gets half of the fraction of the paper
                // outside the drawable area. Example: paper 8.5, draw 8.0, preview width 400 gives
                // about 11.8 px per side.
                wOffset = (float)(dstRect.width()  * (1.0f - (double)drawSize.x / (double)paperSize.x) / 2.0f);
                hOffset = (float)(dstRect.height() * (1.0f - (double)drawSize.y / (double)paperSize.y) / 2.0f);
                drawRect.set(dstRect.left + wOffset, dstRect.top + hOffset, dstRect.right - wOffset, dstRect.bottom - hOffset);
            } else {
                // Borderless draws over the whole preview, so both rects share one object.
                drawRect = dstRect;
            }

            dstBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(dstBitmap);

            // Background black color fill
            canvas.drawColor(Color.BLACK);

            // White color fill the location where actually draw
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(dstRect, paint);

            // Reduced seed, reading of Bitmap - decodable in
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the image size so the second decode can be subsampled to about
            // the target width.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(inFileName, options);

            int imageWidth = options.outWidth;

            options.inJustDecodeBounds = false;
            // Integer ratio of source width to drawing width. A value below 1 means no
            // subsampling; a ratio of 2.4 gives 2.
            options.inSampleSize = (int)((float)imageWidth / (drawRect.width() + 1f));

            Bitmap srcBitmap = BitmapFactory.decodeFile(inFileName, options);

            // A null result means the file could not be decoded, so the caller gets false instead
            // of an exception.
            if (srcBitmap == null) {
                return false;
            }

            // print mode conversion
            ConvertImage cvImage = new ConvertImage();
            convertedBitmap = cvImage.convert(srcBitmap, (int)drawRect.width(), (int)drawRect.height(), borderless, printMode);

            if (!srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }

            Paint colorPaint = new Paint();
            // Replaces each RGB channel with the same weighted luminance and keeps alpha.
            if (colorMode == 1) {
                // 1 is gray scale
                final float[] RGB_TO_GRAY = {
                        0.30f, 0.59f, 0.11f, 0f, 0f,
                        0.30f, 0.59f, 0.11f, 0f, 0f,
                        0.30f, 0.59f, 0.11f, 0f, 0f,
                        0f,    0f,    0f,    1f, 0f,
                };

                ColorMatrix grayScale = new ColorMatrix();
                grayScale.set(RGB_TO_GRAY);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(grayScale);
                colorPaint.setColorFilter(filter);
            }

            Matrix matrix = new Matrix();
            RectF  srcRect = new RectF();

            srcRect.set(0.0f, 0.0f, convertedBitmap.getWidth(), convertedBitmap.getHeight());

            // Magnification draw
            matrix.setRectToRect(srcRect, drawRect, Matrix.ScaleToFit.CENTER);

            canvas.drawBitmap(convertedBitmap, matrix, colorPaint);

            // The converted bitmap is freed here unless it is the canvas bitmap, which is still
            // needed for compression.
            if (convertedBitmap != dstBitmap) {
                convertedBitmap.recycle();
                convertedBitmap = null;
            }

            FileOutputStream fileOutputStream = new FileOutputStream(outFileName);
            // A failed compress is only logged; the method still returns true.
            if (!dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                Logger.d("err", "Fail export bitmap file");
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (OutOfMemoryError oome) {
            System.gc();
            throw new OutOfMemoryException();
        }

        if( convertedBitmap != null ){
            convertedBitmap.recycle();
        }

        return true;
    }   

    /**
     * Generate preview data of QR Code
     * @param printMode print mode (2: QR Code)
     * @param inFileLists file lists
     * @param setting print setting info
     * @param tempDir temporary directory
     * @param maxWidth max width of preview
     * @param maxHeight max height of preview
     * @return File array (url) of preview info
     * @throws IOException File I/O error
     * @throws OutOfMemoryException Out of memory
     */
    public static String[] createPreviewFiles(
            final int printMode,
            String[] inFileLists,
            final PrintSettingInfo setting,
            final File tempDir,
            int maxWidth,
            int maxHeight) throws IOException, OutOfMemoryException {

        String outFileList[] = null;
        Bitmap dstBitmap, convertedBitmap;
        double paperWidth  = setting.getDrawWidthInch();
        double paperHeight = setting.getDrawHeightInch();
        boolean borderless = false;
        double dAspectRatio = paperHeight / paperWidth;

        RectF dstRect  = new RectF();
        RectF drawRect = new RectF();

        // Decided width and height untill the input maximum
        if ((double)maxHeight / (double)maxWidth < (double)dAspectRatio){
            // maxWidth, whole number to break off, be wasted
            maxWidth = (int)((double)maxHeight / (double)dAspectRatio);
        } else {
            maxHeight = (int)((double)maxWidth * (double)dAspectRatio);
        }

        // The lastly decided width and height untill the input maximum
        float fWidth  = (float)maxWidth;
        float fHeight = (float)maxHeight;

        // margin setup
        dstRect.set(0, 0, fWidth, fHeight);
        try {
            // If reading the borderless setting throws, the preview falls back to bordered
            // margins.
            borderless = setting.getBorderless();
        } catch (Exception e) {
            Logger.w("brPrintAndScan", e.toString());
        }

        // This of Image size position offset(borderless == true)
        float wOffset = 0;
        float hOffset = 0;

        if (!borderless) {
            wOffset = (float)(dstRect.width()  * (1.0f - (double)setting.getDrawWidthInch()  / (double)setting.getPaperWidthInch()) / 2.0f);
            hOffset = (float)(dstRect.height() * (1.0f - (double)setting.getDrawHeightInch() / (double)setting.getPaperHeightInch()) / 2.0f);
            drawRect.set(dstRect.left + wOffset, dstRect.top + hOffset, dstRect.right - wOffset, dstRect.bottom - hOffset);
        } else {
            drawRect = dstRect;
        }

        // Convert QR code image to JPG image that PrintPost class can process.
        if (printMode == 2) {
            //  Acquire the all elements of array with 1 of starting point instead of the element (actually QR code) that indicates by the array 0.
            String[] renamedQRFileLists;
            // The loop stops at the first null entry and keeps only the entries after it; with no
            // null entry the index runs past the end and throws.
            for (int i=0;;++i) if (inFileLists[i] == null) {
                renamedQRFileLists = new String[inFileLists.length - i -1];
                for (int j = 0; j < renamedQRFileLists.length; ++j) renamedQRFileLists[j] = inFileLists[i + j + 1];
                break;
            }

            // Convert WebUI, make it cameld image
            inFileLists = ConvertImage.ImageFileToPageImageFileByWeb(
                    renamedQRFileLists,
                    Bitmap.CompressFormat.JPEG,
                    100,
                    (int)(drawRect.width()),
                    (double)(int)drawRect.width() * (double)(int)(setting.getDrawHeightInch() * 150.0) / (double)(int)(setting.getDrawWidthInch() * 150.0),
                    true,
                    tempDir,
                    false,
                    setting,
                    true);
        }

        outFileList = new String[inFileLists.length];

        for (int i=0; i < inFileLists.length; ++i) {
            dstBitmap = null;
            // Up to three tries, with a GC between them; if all fail, dstBitmap stays null and the
            // next check throws.
            for (int CNT_RETRY = 0; CNT_RETRY < 3; ++CNT_RETRY) {
                try {
                    dstBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
                    break;
                } catch (OutOfMemoryError oome) {
                    System.gc();
                }
            }
            if (dstBitmap == null) {
                throw new OutOfMemoryException();
            }

            Canvas canvas = new Canvas(dstBitmap);

            // Background black color fill
            canvas.drawColor(Color.BLACK);

            // White color fill the location where actually draw
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(dstRect, paint);

            // Reduced seed, reading of Bitmap - decodable in
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(inFileLists[i], options);

            int imageWidth = options.outWidth;

            options.inJustDecodeBounds = false;
            options.inSampleSize = (int)((float)imageWidth / (drawRect.width() + 1f));

            Bitmap srcBitmap = null;
            // Decode null after the retries covers both out-of-memory and an undecodable file;
            // both end in OutOfMemoryException.
            for (int CNT_RETRY = 0; CNT_RETRY < 3; ++CNT_RETRY) {
                try {
                    srcBitmap = BitmapFactory.decodeFile(inFileLists[i], options);
                    break;
                } catch (OutOfMemoryError oome) {
                    System.gc();
                }
            }
            if (srcBitmap == null) {
                throw new OutOfMemoryException();
            }

            // print mode conversion
            ConvertImage cvImage = new ConvertImage();
            convertedBitmap = cvImage.convert(srcBitmap, (int)drawRect.width(), (int)drawRect.height(), setting.getBorderless(), printMode);

            if (!srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }

            Paint colorPaint = new Paint();
            if (setting.getColor() == 1) {
                // 1 is gray scale
                final float[] RGB_TO_GRAY = {
                        0.30f, 0.59f, 0.11f, 0f, 0f,
                        0.30f, 0.59f, 0.11f, 0f, 0f,
                        0.30f, 0.59f, 0.11f, 0f, 0f,
                        0f,    0f,    0f,    1f, 0f,
                };

                ColorMatrix grayScale = new ColorMatrix();
                grayScale.set(RGB_TO_GRAY);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(grayScale);
                colorPaint.setColorFilter(filter);
            }

            Matrix matrix = new Matrix();
            RectF  srcRect = new RectF();	

            srcRect.set(0.0f, 0.0f, convertedBitmap.getWidth(), convertedBitmap.getHeight());

            // Magnification draw
            matrix.setRectToRect(srcRect, drawRect, Matrix.ScaleToFit.CENTER);

            canvas.drawBitmap(convertedBitmap, matrix, colorPaint);

            if (convertedBitmap != dstBitmap) {
                convertedBitmap.recycle();
                convertedBitmap = null;
            }

            // One temp file per page in tempDir; paths are returned in the same order as the input
            // list.
            File tempPreviewFile = File.createTempFile("temp", ".jpq", tempDir);
            FileOutputStream fileOutputStream = new FileOutputStream(tempPreviewFile);

            boolean bRet = dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            if (!bRet) {
                Logger.d("err", "Fail export bitmap file");
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            outFileList[i] = tempPreviewFile.getPath();

            if( convertedBitmap != null ){
                convertedBitmap.recycle();
            }
        }

        return outFileList;
    }
}
