/*
 * When the dialog is cancelled, marks the activity's result as cancelled and then releases
 * operationLock, so a thread blocked acquiring it continues and sees the cancelled state.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;

class CancelReleaseListener implements DialogInterface.OnCancelListener {
    final ConveniencePrintHandler owner;
    CancelReleaseListener(ConveniencePrintHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.activity.resultState = owner.activity.stateCancelled;
        owner.activity.operationLock.release();
    }
}
