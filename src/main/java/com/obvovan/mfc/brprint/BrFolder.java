/*
 * Builds the application's external-storage folder paths as static File fields, most of them
 * children of mExternalTempFolder. Fields are initialized in declaration order, so when the class
 * loads each derived path reads the base fields above it. update swaps every field to a tree under
 * a given path without touching the disk. mkdirs then creates whatever the current fields name, so
 * call update before mkdirs for the new tree to exist.
 */
package com.obvovan.mfc.brprint;

import android.os.Environment;

import java.io.File;

/**
 * Folder.class
 *
 * <br />
 * Folder paths used by this application.
 *
 */
public class BrFolder {

    /**
     * Read only while the temp and old save paths are built at class load; reassigning it later
     * leaves those File objects unchanged.
     */
    public static String mPackageName = "com.obvovan.mfc.brprint";
    /**
     * Temporary folder.(Cache)
     */
    public static File mExternalTempFolder = new File(
            String.format("%s/Android/data/%s/files",
                    Environment.getExternalStorageDirectory().getPath(), mPackageName));

    /**
     * Old save folder.
     */
    public static File mExternalSaveFolderBaseOld = new File(
            String.format("%s/%s",
                    Environment.getExternalStorageDirectory().getPath(), mPackageName));

    /**
     * Save folder.
     */
    public static File mExternalSaveFolderBase = new File(
    Environment.getExternalStorageDirectory().getPath() + "/Brother" );

    /**
     * Temporary folder.(For work)
     */
    public static File mExternalWorkFolder = new File(
            mExternalTempFolder + "/temp");

    /**
     * Temporary folder.(spool folder)
     */
    public static File mExternalSpoolFolder = new File(
            mExternalTempFolder + "/spool");

    /**
     * Temporary folder.(For Preview)
     */
    public static File mExternalPreviewsFolder = new File(
            mExternalTempFolder + "/previews");

    // scan 
    public static File mExternalScanFolder = new File(
            mExternalTempFolder + "/ScanTmp");
    
    public static File mExternalScanResultFolder = new File(
            mExternalTempFolder + "/ScanResultTmp");
    
    public static File mExternalScanPreviewFolder = new File(
            mExternalTempFolder + "/ScanPreviewTmp");
    
    public static File mExternalScanProcessingFolder = new File(
            mExternalTempFolder + "/ScanProcessing");
    
    public static File mExternalCropFolder = new File(
            mExternalTempFolder + "/CropTmp");
    
    /**
     * Built from the old save base's path; for example, an external storage root of /sdcard gives
     * /sdcard/com.obvovan.mfc.brprint/Scan.
     */
    public static File mExternalScanSaveFolderOld = new File(
            String.format("%s/Scan", mExternalSaveFolderBaseOld.getPath()));
    
    // Scan image save folder.
    public static File mExternalScanSaveFolder = new File(
            mExternalSaveFolderBase + "/Scan");
    
    public static File mExternalScanPDFSaveTMPFolder = new File(
            mExternalTempFolder + "/ScanPDFSaveTmp");

    /**
     * Each File.mkdirs also creates missing parents, and its boolean result is ignored, so a
     * folder that cannot be created is skipped silently and the next one is still tried.
     */
    public static void mkdirs() {

        mExternalTempFolder.mkdirs();
        mExternalSaveFolderBaseOld.mkdirs();
        mExternalSaveFolderBase.mkdirs();
        mExternalWorkFolder.mkdirs();
        mExternalSpoolFolder.mkdirs();
        mExternalPreviewsFolder.mkdirs();
        mExternalScanFolder.mkdirs();
        mExternalScanResultFolder.mkdirs();
        mExternalScanPreviewFolder.mkdirs();
        mExternalScanProcessingFolder.mkdirs();
        mExternalCropFolder.mkdirs();
        mExternalScanSaveFolderOld.mkdirs();
        mExternalScanSaveFolder.mkdirs();
        mExternalScanPDFSaveTMPFolder.mkdirs();

    }

    // Rebases every folder under the given path.
    public static void update(String path) {
        // Must be assigned first: every following line concatenates this field, whose string form
        // is its path, so update("/x") gives /x/temp, /x/spool and so on.
        mExternalTempFolder = new File(path);

        // Unlike the class-load defaults, both save bases now sit inside the given path rather
        // than beside it, for example /x/SaveOld and /x/Save.
        mExternalSaveFolderBaseOld = new File(mExternalTempFolder + "/SaveOld");
        mExternalSaveFolderBase = new File(mExternalTempFolder + "/Save");

        mExternalWorkFolder = new File(mExternalTempFolder + "/temp");
        mExternalSpoolFolder = new File(mExternalTempFolder + "/spool");
        mExternalPreviewsFolder = new File(mExternalTempFolder + "/previews");
        mExternalScanFolder = new File(mExternalTempFolder + "/ScanTmp");
        mExternalScanResultFolder = new File(mExternalTempFolder + "/ScanResultTmp");
        mExternalScanPreviewFolder = new File(mExternalTempFolder + "/ScanPreviewTmp");
        mExternalScanProcessingFolder = new File(mExternalTempFolder + "/ScanProcessing");
        mExternalCropFolder = new File(mExternalTempFolder + "/CropTmp");
        // Depends on the line above having already replaced mExternalSaveFolderBaseOld, giving
        // /x/SaveOld/Scan; moved earlier, it would keep the old location.
        mExternalScanSaveFolderOld = new File(String.format("%s/Scan", mExternalSaveFolderBaseOld.getPath()));
        mExternalScanSaveFolder = new File(mExternalSaveFolderBase + "/Scan");
        mExternalScanPDFSaveTMPFolder = new File(mExternalTempFolder + "/ScanPDFSaveTmp");
        
    }

}
