/*
 * Runs on a thread from shutdown and clears the preview-original, preview and print-image folders.
 * Each call passes the owner's APP_UUID string as the filter, leaving other apps' files in place.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import com.obvovan.mfc.brprint.generic.FileUtility;

class DeleteAppFoldersRunnable implements Runnable {
    final CloudOfficePreview preview;

    DeleteAppFoldersRunnable(CloudOfficePreview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PREVIEWORGFOLDER, preview.mApp.APP_UUID.toString(), null);
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PREVIEWFOLDER, preview.mApp.APP_UUID.toString(), null);
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PRINTIMGFOLDER, preview.mApp.APP_UUID.toString(), null);
    }
}
