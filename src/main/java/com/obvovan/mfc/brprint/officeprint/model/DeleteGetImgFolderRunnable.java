/*
 * Background task, run by CloudOfficeConvert.shutdown, that deletes cached page images in
 * GETIMGFOLDER and passes the owner app's UUID as the filter.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import com.obvovan.mfc.brprint.generic.FileUtility;

class DeleteGetImgFolderRunnable implements Runnable {
    final CloudOfficeConvert owner;

    DeleteGetImgFolderRunnable(final CloudOfficeConvert arg_owner) {
        owner = arg_owner;
    }

    @Override
    public void run() {
        FileUtility.deleteFileInDirectory(CloudOfficeBase.GETIMGFOLDER,
                owner.mApp.APP_UUID.toString(), null);
    }
}
