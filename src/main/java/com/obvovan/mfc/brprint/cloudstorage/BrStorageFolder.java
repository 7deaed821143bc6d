/*
 * Builds a fixed tree of cloud-storage save folders from the inherited mExternalSaveFolderBase: a
 * Storage folder, one folder per service under it, and a Thumbnail and a Document folder under
 * each service folder. The paths sit in public static fields that are first computed when the
 * class loads. update() recomputes them from the current base, and mkdirs() creates them on disk.
 * After the base changes, call update() before mkdirs(), or the folders are created under the old
 * base.
 */
package com.obvovan.mfc.brprint.cloudstorage;

import com.obvovan.mfc.brprint.BrFolder;

import java.io.File;

public class BrStorageFolder extends BrFolder {
    /**
     * Segments are joined to File paths by string concatenation, so each one starts with a slash
     * to separate it from the text before it.
     */
    private static final String STORAGEFOLDER = "/Storage";
    private static final String DROPBOXFOLDER = "/Dropbox";
    private static final String SKYDRIVEFOLDER = "/OneDrive";
    private static final String EVERNOTEFOLDER = "/Evernote";

    private static final String THUMBNAILFOLDER = "/Thumbnail";
    private static final String DOCUMENTFOLDER = "/Document";

    private static final String GOOGLEDRIVEFOLDER = "/GoogleDrive";

    //
    // Folder path
    //
    public static File mExternalStorageSaveFolderBase = new File(mExternalSaveFolderBase + STORAGEFOLDER);
    public static File mExternalDropboxSaveFolder = new File(mExternalStorageSaveFolderBase + DROPBOXFOLDER);
    public static File mExternalOneDriveSaveFolder = new File(mExternalStorageSaveFolderBase + SKYDRIVEFOLDER);
    public static File mExternalEvernoteSaveFolder = new File(mExternalStorageSaveFolderBase + EVERNOTEFOLDER);

    public static File mExternalDropboxThumbnailSaveFolder = new File(mExternalDropboxSaveFolder + THUMBNAILFOLDER);
    public static File mExternalDropboxFileSaveFolder = new File(mExternalDropboxSaveFolder + DOCUMENTFOLDER);

    public static File mExternalOneDriveThumbnailSaveFolder = new File(mExternalOneDriveSaveFolder + THUMBNAILFOLDER);
    public static File mExternalOneDriveFileSaveFolder = new File(mExternalOneDriveSaveFolder + DOCUMENTFOLDER);

    public static File mExternalEvernoteThumbnailSaveFolder = new File(mExternalEvernoteSaveFolder + THUMBNAILFOLDER);
    public static File mExternalEvernoteFileSaveFolder = new File(mExternalEvernoteSaveFolder + DOCUMENTFOLDER);

    public static File mExternalGoogleDriveSaveFolder = new File(mExternalStorageSaveFolderBase + GOOGLEDRIVEFOLDER);
    public static File mExternalGoogleDriveFileSaveFolder = new File(mExternalGoogleDriveSaveFolder + DOCUMENTFOLDER);
    public static File mExternalGoogleDriveThumbnailSaveFolder = new File(mExternalGoogleDriveSaveFolder + THUMBNAILFOLDER);

    /**
     * File.mkdirs also creates missing parents. Return values are ignored, so a folder that can't
     * be created goes unreported, and folders that already exist are left as they are.
     */
    public static void mkdirs() {
        mExternalStorageSaveFolderBase.mkdirs();
        mExternalDropboxSaveFolder.mkdirs();
        mExternalOneDriveSaveFolder.mkdirs();
        mExternalEvernoteSaveFolder.mkdirs();
        mExternalGoogleDriveSaveFolder.mkdirs();

        mExternalDropboxThumbnailSaveFolder.mkdirs();
        mExternalDropboxFileSaveFolder.mkdirs();

        mExternalOneDriveThumbnailSaveFolder.mkdirs();
        mExternalOneDriveFileSaveFolder.mkdirs();

        mExternalEvernoteThumbnailSaveFolder.mkdirs();
        mExternalEvernoteFileSaveFolder.mkdirs();

        mExternalGoogleDriveThumbnailSaveFolder.mkdirs();
        mExternalGoogleDriveFileSaveFolder.mkdirs();

    }

    /**
     * Reassigns every path from the current base in the same parent-before-child order as the
     * initializers, so each child uses its freshly assigned parent; it creates nothing on disk.
     */
    public static void update() {
        mExternalStorageSaveFolderBase = new File(mExternalSaveFolderBase + STORAGEFOLDER);
        mExternalDropboxSaveFolder = new File(mExternalStorageSaveFolderBase + DROPBOXFOLDER);
        mExternalOneDriveSaveFolder = new File(mExternalStorageSaveFolderBase + SKYDRIVEFOLDER);
        mExternalEvernoteSaveFolder = new File(mExternalStorageSaveFolderBase + EVERNOTEFOLDER);
        mExternalGoogleDriveSaveFolder = new File(mExternalStorageSaveFolderBase + GOOGLEDRIVEFOLDER);

        mExternalDropboxThumbnailSaveFolder = new File(mExternalDropboxSaveFolder + THUMBNAILFOLDER);
        mExternalDropboxFileSaveFolder = new File(mExternalDropboxSaveFolder + DOCUMENTFOLDER);

        mExternalOneDriveThumbnailSaveFolder = new File(mExternalOneDriveSaveFolder + THUMBNAILFOLDER);
        mExternalOneDriveFileSaveFolder = new File(mExternalOneDriveSaveFolder + DOCUMENTFOLDER);

        mExternalEvernoteThumbnailSaveFolder = new File(mExternalEvernoteSaveFolder + THUMBNAILFOLDER);
        mExternalEvernoteFileSaveFolder = new File(mExternalEvernoteSaveFolder + DOCUMENTFOLDER);

        mExternalGoogleDriveThumbnailSaveFolder = new File(mExternalGoogleDriveSaveFolder + THUMBNAILFOLDER);
        mExternalGoogleDriveFileSaveFolder = new File(mExternalGoogleDriveSaveFolder + DOCUMENTFOLDER);

    }

}
