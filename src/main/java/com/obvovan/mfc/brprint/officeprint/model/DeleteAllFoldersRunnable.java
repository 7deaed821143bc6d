/*
 * Runs on a thread from shutdownAll and clears the preview-original, preview and print-image
 * folders with no APP_UUID filter. The last two calls pass the .pnq and .jpq suffixes.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import com.obvovan.mfc.brprint.generic.FileUtility;

class DeleteAllFoldersRunnable implements Runnable {
    final CloudOfficePreview preview;

    DeleteAllFoldersRunnable(CloudOfficePreview preview) {
        this.preview = preview;
    }

    @Override
    public void run() {
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PREVIEWORGFOLDER, null, null);
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PREVIEWFOLDER, null, ".pnq");
        FileUtility.deleteFileInDirectory(CloudOfficeBase.PRINTIMGFOLDER, null, ".jpq");
    }
}
