/*
 * Handles a tap on the WorkingActivity add button by sending an ADD photo event when the
 * application supplies a tracker, then opening the image picker.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

// WorkingActivityのAddボタンクリックリスナー
class AddButtonClickListener implements View.OnClickListener {
    final WorkingActivity activity;

    AddButtonClickListener(WorkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        AnalyticsTracker2 tracker = ((PrintUtilApp) activity.getApplication()).getPrintHelper();
        // A null tracker only skips the event, and the picker still opens.
        if (tracker != null)
            tracker.sendPhotoEvent(ImageAction.ADD);

        activity.openImagePicker();
    }
}
