/*
 * When the owner's dialog is dismissed, puts the activity's drag listener back on its root layout
 * so dragging works again.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class WorkingDismissListener implements DialogInterface.OnDismissListener {
    final WorkingClearAllClickListener owner;

    WorkingDismissListener(WorkingClearAllClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.owner.activity.rootLayout.setOnDragListener(this.owner.activity.dragListener);
    }
}
