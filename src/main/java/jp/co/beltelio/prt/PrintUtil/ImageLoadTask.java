/*
 * Runnable that turns the WorkingActivity's page items into PrintImage objects. When all of them
 * are ready, it posts a PrintSettingLauncher to the handler to open print settings.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;

class ImageLoadTask implements Runnable {

    final WorkingActivity activity;
    final ProgressDialog dialog;
    final Handler handler;

    ImageLoadTask(WorkingActivity base, Handler disp, ProgressDialog pw) {
        activity = base;
        handler = disp;
        dialog = pw;
    }

    public void run() {
        List<PrintImage> images = new ArrayList<>();

        try {
            ArrayList picItems = activity.pageManager.getItems();
            int index = 0;
            // The index advances only once the current item's file exists, so images are added in
            // page order. A missing file is checked once a second until it appears or
            // activity.processing becomes true; in the latter case the task ends without
            // launching.
            while (index < picItems.size()) {

                PicItem item = (PicItem) picItems.get(index);
                // Selected items use their thumbnail URI, and all others use their full URI.
                Uri source = item.isSelected() ? item.getThumbnailUri() : item.getUri();
                File file = new File(source.getPath());

                // wait for this file to exist if necessary...
                while (true) {
                    if (activity.processing) {
                        return;
                    }

                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        images.add(new PrintImage(uri, activity));
                        index++;
                        break;
                    }

                    Thread.sleep(1000);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.post(new Runnable() {
                public void run() {
                    dialog.dismiss();
                    activity.rootLayout.setOnDragListener(activity.dragListener);
                }
            });
            return;
        }

        handler.post(new PrintSettingLauncher(this, images));
    }
}
