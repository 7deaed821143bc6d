/*
 * Handles a click in the support code dialog by comparing the text in the dialog's edit field with
 * a fixed code. A match opens SendLogJobActivity and a mismatch shows the support code error. In
 * both cases the result is then reported to the tracker.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.content.Intent;

class PasswordClickListener implements DialogInterface.OnClickListener {
    final AnalyticsTracker2 callback;
    final SupportCodeDialog dialog;

    PasswordClickListener(final SupportCodeDialog dialog, final AnalyticsTracker2 callback) {
        super();
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        final boolean matched;
        // サポートコードが一致した場合はログ送信画面を開く
        if (this.dialog.messageEdit.getEditableText().toString().equals("1962")) {
            this.dialog.startActivity(new Intent(this.dialog.getActivity(), SendLogJobActivity.class));
            matched = true;
        } else {
            AboutActivity.showSupportCodeError(this.dialog.getFragmentManager(), this.dialog.getActivity());
            matched = false;
        }

        this.callback.sendPincodeResult(matched);
    }
}
