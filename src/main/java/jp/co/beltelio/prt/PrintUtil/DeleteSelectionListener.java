/*
 * Handles a tap on WorkingActivity's delete control: it reports a DELETE photo event when the app
 * supplies a tracker, then asks for confirmation. Yes goes to DeleteConfirmListener.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class DeleteSelectionListener
    implements android.view.View.OnClickListener
{
    final WorkingActivity activity;

    DeleteSelectionListener(WorkingActivity workingActivity)
    {
        activity = workingActivity;
    }

    public void onClick(View view)
    {
        AnalyticsTracker2 tracker = ((PrintUtilApp)activity.getApplication()).getPrintHelper();
        if (tracker != null)
            tracker.sendPhotoEvent(ImageAction.DELETE);
        // The root layout's drag listener is cleared while the dialog is open;
        // DragListenerRestorer is run when the dialog is dismissed by either button or by back.
        activity.rootLayout.setOnDragListener(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.aleat_deselect_image);
        builder.setPositiveButton(R.string.item_yes, new DeleteConfirmListener(this));
        // No has a null listener, so it only dismisses the dialog.
        builder.setNegativeButton(activity.getString(R.string.item_no), null);
        builder.setOnDismissListener(new DragListenerRestorer(this));
        builder.show();
    }
}
