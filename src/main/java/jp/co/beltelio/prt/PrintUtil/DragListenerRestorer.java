package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

/**
 * Listener to reset the drag listener when the dialog is dismissed.
 */

class DragListenerRestorer implements android.content.DialogInterface.OnDismissListener {

    final DeleteSelectionListener owner;

    DragListenerRestorer(DeleteSelectionListener owner) {

        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Runs on every dismissal path, so drag handling on the root layout always resumes once
        // the dialog closes.
        owner.activity.rootLayout.setOnDragListener(owner.activity.dragListener);
    }
}
