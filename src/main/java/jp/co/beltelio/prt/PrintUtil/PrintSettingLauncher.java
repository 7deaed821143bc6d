/*
 * Runnable posted by ImageLoadTask once every image is ready; it closes the loading dialog and
 * opens PrintSettingActivity with the images.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;

class PrintSettingLauncher implements Runnable {

    final ImageLoadTask task;
    final List images;

    PrintSettingLauncher(ImageLoadTask itask, List imgs) {
        task = itask;
        images = imgs;
    }

    public void run() {
        // The drag listener is restored only when the dialog was still showing.
        if (task.dialog.isShowing()) {
            task.dialog.dismiss();
            task.activity.rootLayout.setOnDragListener(task.activity.dragListener);
        }
        Intent intent = PrintJobs.createPrintIntent(task.activity,
                PrintSettingActivity.class,
                images,
                false);
        // The extras mark the document as an image and copy the activity's source type, crop mode
        // and unusedFlag; rotation is always set to false.
        intent.putExtra(PrintSettingActivity.documentSourceKey, DocumentType.Image);
        intent.putExtra(PrintSettingActivity.documentLocationKey, task.activity.sourceType);
        intent.putExtra(PrintSettingActivity.documentPageLiftTypeKey, task.activity.cropMode);

        intent.putExtra(PrintSettingActivity.documentCorrectionKey, task.activity.unusedFlag);
        intent.putExtra(PrintSettingActivity.documentRotationKey, false);
        task.activity.startActivity(intent);
    }
}
