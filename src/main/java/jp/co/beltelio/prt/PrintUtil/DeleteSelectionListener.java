package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class DeleteSelectionListener
    implements android.view.View.OnClickListener
{
    final WorkingActivity activity;

    DeleteSelectionListener(WorkingActivity workingactivity)
    {
        activity = workingactivity;
    }

    public void onClick(View view)
    {
        AnalyticsTracker2 analyticstracker2 = ((PrintUtilApp)activity.getApplication()).getPrintHelper();
        if (analyticstracker2 != null)
            analyticstracker2.sendPhotoEvent(ImageAction.DELETE);
        // Dragging is switched off while the confirmation dialog is open; the close listener is
        // expected to handle what happens afterward.
        activity.rootLayout.setOnDragListener(null);
        AlertDialog.Builder t1 = new AlertDialog.Builder(activity);
        t1.setMessage(R.string.aleat_deselect_image);
        jp.co.beltelio.prt.PrintUtil.DeleteConfirmListener deleteconfirmlistener = new jp.co.beltelio.prt.PrintUtil.DeleteConfirmListener(this);
        // Only "yes" deletes; "no" has no listener and just dismisses the dialog.
        t1.setPositiveButton(R.string.item_yes, deleteconfirmlistener);
        String s = activity.getString(R.string.item_no);
        t1.setNegativeButton(s, null);
        t1.setOnDismissListener(new DragListenerRestorer(this));
        t1.show();
    }
}
