package com.obvovan.mfc.brprint.scan;

import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.generic.ImageFormatConverter;

import java.io.File;

/**
 * A single shared instance converts the JPEG to a BMP, runs blank-page checking and deskew on it,
 * then converts the result back to a JPEG.
 */
public class ScanImageProcessor{
    
    /**
     * Left at its default of 0; compare a result against this value and RESULT_NOTBLANK rather
     * than against literals.
     */
    public static int RESULT_BLANK;
    public static int RESULT_NOTBLANK = 1;
    
    private static ScanImageProcessor sProcessor;
    static{
        sProcessor = new ScanImageProcessor();
    }
    
    private BrScanImageProcessor mProcessor;
    private ImageFormatConverter mConverter;
    
    /**
     * Fixed working files under the scan processing folder, so simultaneous calls would overwrite
     * each other's input and output.
     */
    String mInputBitmapPath = BrFolder.mExternalScanProcessingFolder.getPath() + File.separator + "input.bmp";
    String mOutputBitmapPath = BrFolder.mExternalScanProcessingFolder.getPath() + File.separator + "output.bmp";
    
    private ScanImageProcessor(){
        mProcessor = new BrScanImageProcessor();
        mConverter = new ImageFormatConverter();
    }
    
    public static ScanImageProcessor getInstance(){
        return sProcessor;
    }
    
    /**
     * Returns the result of the blank check; the output JPEG is written whatever the result is.
     */
    public int checkBlankAndDeskew(String outputPath, String inputPath,
            int jpgWidth, int jpgHeight, boolean isBlankCheck, boolean isDeskew, boolean isHq){
        int result;
        int bmpWidth;
        int bmpHeight;
        Rect bmpSize;

        mConverter.convertJPEG2BMP(mInputBitmapPath, inputPath, jpgWidth, jpgHeight);
        // The size is read back from the converted BMP rather than taken from jpgWidth and
        // jpgHeight, so the processor gets the actual bitmap size.
        bmpSize = getBitmapSize(mInputBitmapPath);
        bmpWidth = bmpSize.width();
        bmpHeight = bmpSize.height();
        result = mProcessor.checkBlankAndDeskewPage(mInputBitmapPath,
                mOutputBitmapPath, bmpWidth, bmpHeight, isBlankCheck, isDeskew);
        mConverter.convertBMP2JPEG(outputPath, mOutputBitmapPath, isHq);
        return result;
    }
    
    public void setLeftBottom(int x, int y) {
        mProcessor.setLeftBottom(x, y);
    }
    public void setLeftTop(int x, int y) {
        mProcessor.setLeftTop(x, y);
    }
    public void setRightBottom(int x, int y) {
        mProcessor.setRightBottom(x, y);
    }
    public void setRightTop(int x, int y) {
        mProcessor.setRightTop(x, y);
    }
    
    // get the bitmap's width and height from the file.
    // the caller of this method must know that this method only 
    // gets the width and height data from the file not from the bitmap data in memory.
    Rect getBitmapSize(String inputBmpPath) {
        Rect bmpSize;
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // Open-as used for get image's size
        // In this way, will not allocate memory storage to bitmap
        options1.inJustDecodeBounds = true;
        // First open image to get image's size
        BitmapFactory.decodeFile(inputBmpPath, options1);// now we can get image's information
        // If the file cannot be decoded, outWidth and outHeight stay at their default of -1, so
        // the rect reports -1 by -1.
        bmpSize = new Rect();
        bmpSize.left =0;
        bmpSize.right = options1.outWidth;
        bmpSize.top = 0;
        bmpSize.bottom = options1.outHeight;
        return bmpSize;
    }
    
}
