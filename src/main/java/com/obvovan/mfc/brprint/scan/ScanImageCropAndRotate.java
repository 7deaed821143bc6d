/*
 * Crops a scanned image file to a rectangle, applies a 0, 90, 180 or 270 degree rotation and
 * writes the result as a JPEG, staging pixels in a temporary file so only one bitmap is held at a
 * time. CropImage runs two stages in order. First, ReadRGBDataAndSaveFile decodes the source and
 * streams the cropped rows one at a time through the native SaveFile into CropdataSave.brrgb in
 * the scan preview folder. Then ReadFileAndWriteRGBData allocates the output bitmap, and
 * RotateData reads the rows back and places them. The mbHalfSize and mbRGBSaved fields carry the
 * first stage's outcome to CropImage, and the static native file calls take no handle, so the
 * stages rely on running one after the other.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScanImageCropAndRotate implements BrEnvironment {
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int mnJPEG_COMPRESS_RATE = 50;
    /**
     * Rows moved per transfer and the sample size of the first decode; with value 1 each loop
     * iteration copies and saves exactly one row.
     */
    private static final int M_NPIXELBUFF = 1;
    /**
     * Divisor for the fallback decode: inSampleSize 2 halves both bitmap dimensions, so crop
     * coordinates are divided by 2 to match.
     */
    public static final int M_N_HALFSIZE = 2;
    /**
     * The methods below rebuild this same path with a literal, so the name and those literals must
     * stay equal.
     */
    public static final String szTmpSaveBuffName = "/CropdataSave.brrgb";
    public static final int M_NDEGREE_0 = 0;
    public static final int M_NDEGREE_90 = 90;
    public static final int M_NDEGREE_180 = 180;
    public static final int M_NDEGREE_270 = 270;
    /**
     * Result OpenFile must return for a stage to go on; any other value skips that stage's file
     * work.
     */
    public static final int M_NOPEN_OK = 4;
    public static final double M_DBDEGREE_0 = 0.0;
    public static final double M_DBDEGREE_90 = 90.0;
    public static final double M_DBDEGREE_180 = 180.0;
    public static final double M_DBDEGREE_270 = 270.0;
    /**
     * Set by ReadRGBDataAndSaveFile when the fallback decode ran; CropImage then halves the rect
     * before the second stage.
     */
    boolean mbHalfSize = false;
    /**
     * Becomes true only after every row was written and the temp file closed; CropImage writes no
     * JPEG while it is false.
     */
    private boolean mbRGBSaved = false;

    static {
        // Backs the five native methods; if the library can't be found, initialising the class
        // throws UnsatisfiedLinkError.
        System.loadLibrary("save_file_jni");
    }

    public ScanImageCropAndRotate() {
    }

    /**
     * Returns an int array for the requested count from the open file; RotateData uses it instead
     * of ReadFile for the 180 and 270 cases.
     */
    private static native int ReadFileInvertData(int size)[];

    /**
     * Returns an int array for the requested count from the open file; RotateData skips placement
     * when it returns null.
     */
    private static native int ReadFile(int size)[];

    /**
     * Called with the row buffer and its pixel count after each row copy in
     * ReadRGBDataAndSaveFile.
     */
    private static native void SaveFile(int[] argb, int count);

    /**
     * Called with mode "w" when saving and "r" when reading back; callers proceed only on
     * M_NOPEN_OK.
     */
    private static native int OpenFile(String path, String type);

    /**
     * Called only on the path where OpenFile returned M_NOPEN_OK.
     */
    private static native void CloseFile();

    /**
     * Maps the preview selection to full-image coordinates, runs both stages on the same Rect
     * object and logs the elapsed time; the halving below must come after the first stage, which
     * does its own scaling.
     */
    void CropImage(File srcFile, PreviewImageValue imageValue, String szDestFileName) {
        Rect rect = imageValue.TranslateAndReturnFromPreviewImageRectToRealImageRect();
        long lStartTime;
        long lEndTime;

        Logger.d("brPrintAndScan", "Start to read and write RGB data in File");
        lStartTime = System.currentTimeMillis();
        ReadRGBDataAndSaveFile(srcFile, rect);
        Logger.d("brPrintAndScan", "End to read and write RGB data in File");
        // Reached when decoding ran out of memory twice or the temp file could not be opened;
        // szDestFileName is then left untouched.
        if (mbRGBSaved == false) {
            return;
        }

        Logger.d("brPrintAndScan", "Start to read and write RGB data in Jpg");
        // After a half-size decode the temp file holds halved rows, so the rect must match them,
        // using the same integer division as the first stage. Example: left 300, top 200, 1001×801
        // becomes left 150, top 100, 500×400, with right 650 and bottom 500.
        if (mbHalfSize == true) {
            int nHalfWidth = rect.width() / M_N_HALFSIZE;
            int nHalfHeight = rect.height() / M_N_HALFSIZE;
            rect.top = rect.top / M_N_HALFSIZE;
            rect.bottom = rect.top + nHalfHeight;
            rect.left = rect.left / M_N_HALFSIZE;
            rect.right = rect.left + nHalfWidth;
        }
        ReadFileAndWriteRGBData(imageValue, rect, szDestFileName);
        lEndTime = System.currentTimeMillis();
        Logger.d("brPrintAndScan", "End to read and write RGB data in Jpg " + String.valueOf(lEndTime - lStartTime));
    }

    /**
     * Decodes srcFile, copies the rect's rows into a one-row buffer and appends each to the temp
     * file, reporting through mbHalfSize and mbRGBSaved.
     */
    void ReadRGBDataAndSaveFile(File srcFile, Rect rect) {
        Bitmap myBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        int[] RGBArray = null;

        options.inJustDecodeBounds = false;
        // RGB_565 takes two bytes per pixel, half of ARGB_8888, which lowers the memory a large
        // scan needs.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        options.inSampleSize = M_NPIXELBUFF;

        // Reset on entry so the flags describe this call, not an earlier crop.
        mbHalfSize = false;
        mbRGBSaved = false;

        Logger.d("brPrintAndScan", "Start to decode file in File");
        try {
            myBitmap = BitmapFactory.decodeFile(srcFile.getPath(), options);
        } catch (OutOfMemoryError e) {
            Logger.w("brPrintAndScan", "Low memory: Can't use Bitmap.createBitmap");
            System.gc();
            // Retry at half resolution
            options.inSampleSize = M_N_HALFSIZE;
            mbHalfSize = true;

            try {
                myBitmap = BitmapFactory.decodeFile(srcFile.getPath(), options);
            } catch (OutOfMemoryError ooe) {
                Logger.w("brPrintAndScan", "Low memory: Can't use Bitmap.createBitmap2");
                myBitmap = null;
            }
        }
        Logger.d("brPrintAndScan", "End to decode file in File");

        if (myBitmap != null) {
            // The buffer holds one crop-width row; a height of 0 gives length 0 and the row loop
            // never runs, and the half-size branch halves the width to match the sampled bitmap.
            if (options.inSampleSize != M_N_HALFSIZE) {
                if (rect.height() <= 1) {
                    RGBArray = new int[rect.width() * rect.height()];
                } else {
                    RGBArray = new int[rect.width() * M_NPIXELBUFF];
                }
            } else {
                if (rect.height() <= 1) {
                    RGBArray = new int[(rect.width() / M_N_HALFSIZE) * (rect.height())];
                } else {
                    RGBArray = new int[(rect.width() / M_N_HALFSIZE) * M_NPIXELBUFF];
                }
            }

            String szPath = BrFolder.mExternalScanPreviewFolder.getPath().toString() + "/CropdataSave.brrgb";
            Logger.d("brPrintAndScan", "Start to read file in File");
            // If the temp file can't be opened for writing, mbRGBSaved stays false and CropImage
            // stops.
            if (OpenFile(szPath, "w") == M_NOPEN_OK) {
                int nBufferPixelCount = rect.height();
                int nPixelsLenth = rect.width();
                // nPixelYStart holds the horizontal offset (left) and nPixelXStart the vertical
                // one (top); they feed getPixels' x and y in that order.
                int nPixelYStart = rect.left;
                int nPixelXStart = rect.top;
                // Same integer halving CropImage applies later, so both stages agree on row length
                // and row count.
                if (options.inSampleSize == M_N_HALFSIZE) {
                    nBufferPixelCount /= M_N_HALFSIZE;
                    nPixelsLenth /= M_N_HALFSIZE;
                    nPixelYStart /= M_N_HALFSIZE;
                    nPixelXStart /= M_N_HALFSIZE;
                }
                // Write the cropped area row by row into the temporary file
                for (int rowcont = 0; rowcont < nBufferPixelCount; rowcont++) {
                    // With M_NPIXELBUFF 1 both branches copy one row; the else branch handles the
                    // last row, where nBufferPixelCount - rowcont is 1.
                    if (nBufferPixelCount > rowcont + M_NPIXELBUFF) {
                        // The copy runs only when the row lies inside the decoded bitmap, but
                        // SaveFile still writes the buffer, so the file gets exactly one entry per
                        // rect row, which RotateData's fixed read count depends on.
                        if (nPixelXStart + rowcont + M_NPIXELBUFF <= myBitmap.getHeight()) {
                            myBitmap.getPixels(RGBArray, 0, nPixelsLenth,
                                    nPixelYStart, nPixelXStart + rowcont, nPixelsLenth, M_NPIXELBUFF);
                        }
                        SaveFile(RGBArray, nPixelsLenth * M_NPIXELBUFF);
                    } else {
                        if (nPixelXStart + rowcont + (nBufferPixelCount - rowcont) <= myBitmap.getHeight()) {
                            myBitmap.getPixels(RGBArray, 0, nPixelsLenth,
                                    nPixelYStart, nPixelXStart + rowcont, nPixelsLenth, (nBufferPixelCount - rowcont));
                        }
                        SaveFile(RGBArray, nPixelsLenth * (nBufferPixelCount - rowcont));
                    }
                }
                // The decoded pixels are freed once every row is in the file; mbRGBSaved is set
                // only after CloseFile, so the second stage sees a complete file.
                myBitmap.recycle();
                CloseFile();
                mbRGBSaved = true;
            }
        }
    }

    /**
     * Allocates the output bitmap in its rotated orientation, fills it from the temp file through
     * RotateData, and compresses it to szDestPath.
     */
    void ReadFileAndWriteRGBData(PreviewImageValue imageValue, Rect rect, String szDestPath) {
        Bitmap oSrcCoverBmp = null;
        String szTmpPath = BrFolder.mExternalScanPreviewFolder.getPath().toString() + "/CropdataSave.brrgb";

        try {
            // For 90 and 270 the output width is the crop height and its height the crop width.
            // Any other value, including angles outside the four, keeps the crop's orientation.
            // Example: a 600×400 crop at 90 gives a 400×600 bitmap.
            if ((imageValue.GetRotate() == M_NDEGREE_0) || (imageValue.GetRotate() == M_NDEGREE_180)) {
                oSrcCoverBmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
            } else {
                if ((imageValue.GetRotate() == M_NDEGREE_90) || (imageValue.GetRotate() == M_NDEGREE_270)) {
                    oSrcCoverBmp = Bitmap.createBitmap(rect.height(), rect.width(), Bitmap.Config.RGB_565);
                } else {
                    oSrcCoverBmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
                }
            }
        } catch (OutOfMemoryError oe) {
            Logger.w("brPrintAndScan", "Low memory: Can't use Bitmap.createBitmap");
            System.gc();

            try {
                if ((imageValue.GetRotate() == M_NDEGREE_0) || (imageValue.GetRotate() == M_NDEGREE_180)) {
                    oSrcCoverBmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
                } else {
                    if ((imageValue.GetRotate() == M_NDEGREE_90) || (imageValue.GetRotate() == M_NDEGREE_270)) {
                        oSrcCoverBmp = Bitmap.createBitmap(rect.height(), rect.width(), Bitmap.Config.RGB_565);
                    } else {
                        oSrcCoverBmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565);
                    }
                }
            } catch (OutOfMemoryError ooe) {
                Logger.w("brPrintAndScan", "Low memory: Can't use Bitmap.createBitmap2");
                oSrcCoverBmp = null;
            }
        }

        if (oSrcCoverBmp != null) {
            if (szTmpPath != null) {
                RotateData(szTmpPath, oSrcCoverBmp, rect, imageValue.GetRotate());

                OutputStream fOut = null;
                try {
                    // If the destination can't be created, the trace is printed and no JPEG is
                    // written, but the bitmap is still recycled below.
                    fOut = new FileOutputStream(szDestPath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (fOut != null) {
                    Logger.d("brPrintAndScan", "Start to compress file in Jpg");
                    oSrcCoverBmp.compress(Bitmap.CompressFormat.JPEG, mnJPEG_COMPRESS_RATE, fOut);
                    Logger.d("brPrintAndScan", "End to compress file in Jpg");

                    try {
                        fOut.flush();
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            oSrcCoverBmp.recycle();
        }
    }

    // Reads the saved rows back and writes them as rows or columns according to the rotation
    void RotateData(String szSrcPath, Bitmap rotatedBitmap, Rect rect, int nRotate) {
        int[] RGBArray = null;

        // Rows come back in the order they were saved, so the loop direction alone decides where
        // each lands. Each case reads rect.height() rows of rect.width() pixels.
        if (OpenFile(szSrcPath, "r") == M_NOPEN_OK) {
            if (nRotate == M_NDEGREE_0) {
                for (int i = 0; i < rect.height(); i++) {
                    RGBArray = ReadFile(rect.width() * M_NPIXELBUFF);
                    int nPixelLength = rect.width();
                    // The bound check keeps each target row inside the output bitmap.
                    if ((RGBArray != null) && (i + M_NPIXELBUFF <= rotatedBitmap.getHeight())) {
                        rotatedBitmap.setPixels(RGBArray, 0, rect.width(),
                                0, i, nPixelLength, M_NPIXELBUFF);
                    }
                }
            } else {
                if (nRotate == M_NDEGREE_180) {
                    // 180: target rows are filled from bottom to top with ReadFileInvertData, so
                    // the first saved row becomes the last output row.
                    for (int i = rect.height(); i-- > 0; ) {
                        RGBArray = ReadFileInvertData(rect.width() * M_NPIXELBUFF);
                        int nPixelLength = rect.width();
                        if ((RGBArray != null) && (i + M_NPIXELBUFF <= rotatedBitmap.getHeight())) {
                            rotatedBitmap.setPixels(RGBArray, 0, rect.width(),
                                    0, i, nPixelLength, M_NPIXELBUFF);
                        }
                    }
                } else {
                    if (nRotate == M_NDEGREE_90) {
                        // 90: each saved row becomes a one-pixel-wide column, stride 1 taking one
                        // element per output row, and columns fill right to left. Example: a crop
                        // 4 wide and 3 high fills a 3×4 bitmap, with saved row 0 in column 2 and
                        // row 2 in column 0.
                        for (int i = rect.height(); i-- > 0; ) {
                            RGBArray = ReadFile(rect.width() * M_NPIXELBUFF);
                            int nPixelLength = rect.width();
                            // Checked against getWidth because i indexes columns here.
                            if ((RGBArray != null) && (i + M_NPIXELBUFF <= rotatedBitmap.getWidth())) {
                                rotatedBitmap.setPixels(RGBArray, 0, M_NPIXELBUFF,
                                        i, 0, M_NPIXELBUFF, nPixelLength);
                            }
                        }
                    } else {
                        if (nRotate == M_NDEGREE_270) {
                            // 270: columns fill left to right, so saved row 0 lands in column 0,
                            // with data read through ReadFileInvertData.
                            for (int i = 0; i < rect.height(); i++) {
                                RGBArray = ReadFileInvertData(rect.width() * M_NPIXELBUFF);
                                int nPixelLength = rect.width();
                                if ((RGBArray != null) && (i + M_NPIXELBUFF <= rotatedBitmap.getWidth())) {
                                    rotatedBitmap.setPixels(RGBArray, 0, M_NPIXELBUFF,
                                            i, 0, M_NPIXELBUFF, nPixelLength);
                                }
                            }
                        } else {
                            // Any other angle is copied unrotated, matching the unrotated bitmap
                            // size chosen in ReadFileAndWriteRGBData.
                            for (int i = 0; i < rect.height(); i++) {
                                RGBArray = ReadFile(rect.width() * M_NPIXELBUFF);
                                int nPixelLength = rect.width();
                                if ((RGBArray != null) && (i + M_NPIXELBUFF <= rotatedBitmap.getHeight())) {
                                    rotatedBitmap.setPixels(RGBArray, 0, rect.width(),
                                            0, i, nPixelLength, M_NPIXELBUFF);
                                }
                            }
                        }
                    }
                }
            }
            // When OpenFile fails, nothing closes here and the bitmap stays unfilled, yet the
            // caller still compresses it.
            CloseFile();
        }
    }
}
