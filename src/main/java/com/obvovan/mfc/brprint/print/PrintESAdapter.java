package com.obvovan.mfc.brprint.print;

import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.generic.FileUtility;
import com.obvovan.mfc.brprint.generic.ImageUtility;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Print job ES data adapter<br>
 */
public class PrintESAdapter implements BrEnvironment, PrintSettingItems {
    
    /** Error message */
    private static final String JLPR_ERROR = "jLpr Error opening print file";
    /** Temp file prefix */
    private static final String FILE_PRE   = "temp";
    /** Temp file suffix */
    private static final String FILE_TYPE  = ".jpg";
    /** Image quality when creating JPEG data */
    private static final int QUALITY = 100; 

    /** ES files for print list (in Spool directory) */
    protected List     mOutFileNameList  = new ArrayList();

    /**
     * File acceptable attribute setting check<br>
     * Internal method called by startPrinting method<br>
     * @param inFile File object
     * @throws IOException File I/O error
     */
    private void checkFile(File inFile) throws IOException {
        if( !inFile.exists() || !inFile.isFile() || !inFile.canRead() ){
            throw new IOException(JLPR_ERROR);
        }
    }
    
    /**
     * Get ES Data list<br>
     * For control purposes, name of a fiel object list (for Spool diretory internal) of final ES generated data is returned<br>
     * @return File name list object
     */
    public List getOutFileNameList() {
        return mOutFileNameList;
    }

    /**
     * ES Data generation<br>
     * Create print ES data based on print data<br>
     * @param printMode print mode
     * @param inFileLists Source files
     * @param setting Print settings info
     * @throws IOException File I/O error
     * @throws OutOfMemoryException Out of memory
     */
    @SneakyThrows
    public void startPrinting(final int printMode, final String[] inFileLists, final PrintSettingInfo setting) {

        // Mode 4 copies the files as they are, with no decode or conversion.
        if (printMode == 4) {
            startPrintingDirect(printMode, inFileLists, setting);
            return;
        }

        int iCnt;
        int urlNum =  inFileLists.length;
        Bitmap srcBitmap, dstBitmap;

        int copies = setting.getCopies();
        int printDpi = setting.getPrintDpiValue();
        String tempFileName;

        File iFile   = null;
        File oFile   = null;

        for (iCnt = 0; iCnt < urlNum; ++iCnt) {
            tempFileName   = new String(inFileLists[iCnt]);
            iFile   = new File(tempFileName);
            // Checked before a spool file is created, so a missing input throws early; temp files
            // made for earlier pages stay listed.
            checkFile(iFile);

            // Print filename(prn) setting
            oFile = File.createTempFile(FILE_PRE, FILE_TYPE, BrFolder.mExternalSpoolFolder);

            // decode jpeg file
            try {
                System.gc();
                // Null decode result is turned into an IOException.
                srcBitmap = ConvertImage.decodeFile(tempFileName, printMode, setting);
                if( srcBitmap == null ){
                    throw new IOException();
                }

                boolean borderless = setting.getBorderless();

                ConvertImage cvImage = new ConvertImage();

                dstBitmap = cvImage.convert(
                        srcBitmap,
                        (int)(setting.getDrawWidthInch() * (double)printDpi),
                        (int)(setting.getDrawHeightInch() * (double)printDpi),
                        borderless,
                        printMode);

                if (!srcBitmap.isRecycled()) {
                    srcBitmap.recycle();
                }
            }
            catch( OutOfMemoryError oome ){
                // Only the Error is translated; srcBitmap is not recycled on this path.
                throw new OutOfMemoryException();
            }

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(oFile);
                dstBitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // Confirms the written spool file exists and can be read before it is listed.
                checkFile(oFile);
            }
            catch (IOException ioe) {
                throw ioe;
            }
            finally {
                // The converted bitmap is freed whether writing succeeded or not.
                if (dstBitmap != null) {
                    dstBitmap.recycle();
                }
            }
            // Set the file (jpg) to the list
            mOutFileNameList.add(oFile);
        }

        // for multiple copies
        int listCnt = mOutFileNameList.size();
        for (int url = 1; url < copies; ++url) {
            for (iCnt = 0; iCnt < listCnt; ++iCnt) {
                mOutFileNameList.add(mOutFileNameList.get(iCnt));
            }
        }
    }

    /**
     * Generate print ES data for unprintable file<br>
     * This is only copy print file<br>
     * @param printMode print mode
     * @param inFileLists Source files
     * @param setting Print settings info
     * @throws IOException File I/O error
     */
    public void startPrintingDirect(final int printMode, final String[] inFileLists, final PrintSettingInfo setting) throws IOException {
        int iCnt;
        int copies = setting.getCopies();

        for (iCnt = 0; iCnt < inFileLists.length; ++iCnt) {
            File iFile = new File(inFileLists[iCnt]);
            if( !iFile.exists() || !iFile.isFile() || !iFile.canRead() ){
                throw new IOException(JLPR_ERROR);
            }
            
            // Print filename(prn) setting
            File oFile = File.createTempFile(FILE_PRE, FILE_TYPE, BrFolder.mExternalSpoolFolder);
            // Only files whose image size can be read are accepted.
            if( ImageUtility.getBitmapSize(iFile) == null ){
                throw new IOException(JLPR_ERROR);          
            }
            // Argument order is destination first, then source.
            FileUtility.copyFile(oFile, iFile);
            if( !iFile.exists() ){
                throw new IOException(JLPR_ERROR);          
            }
            mOutFileNameList.add(oFile);
        }

        // for multiple copies
        int listCnt = mOutFileNameList.size();
        for (int url = 1; url < copies; ++url) {
            for (iCnt = 0; iCnt < listCnt; ++iCnt) {
                mOutFileNameList.add(mOutFileNameList.get(iCnt));
            }
        }
    }
}
