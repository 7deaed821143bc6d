/*
 * Background task, run by CloudOfficeConvert.shutdownAll, that deletes cached page images in
 * GETIMGFOLDER and passes null as the filter.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import com.obvovan.mfc.brprint.generic.FileUtility;

class DeleteAllGetImgFolderRunnable implements Runnable {
    final CloudOfficeConvert owner;

    DeleteAllGetImgFolderRunnable(final CloudOfficeConvert arg_owner) {
        owner = arg_owner;
    }

    @Override
    public void run() {
        FileUtility.deleteFileInDirectory(CloudOfficeBase.GETIMGFOLDER, null, null);
    }
}
