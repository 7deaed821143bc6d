/*
 * Finishes ClippingListLoader's work on the handler's thread. It closes the progress dialog if it
 * is still showing, calls setAutoOrientation with false, and opens ClippingActivity for the first
 * collected URI's path, with the result returned under renameRequestCode.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ShowClippingRunnable implements Runnable {
    final ClippingListLoader owner;
    final ArrayList uris;

    ShowClippingRunnable(ClippingListLoader owner, ArrayList uris) {
        this.owner = owner;
        this.uris = uris;

    }

    @Override
    public void run() {
        if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
            this.owner.dialog.dismiss();
        }
        PrintingHelper.setAutoOrientation(this.owner.owner.activity, false);
        Intent intent = new Intent(this.owner.owner.activity, ClippingActivity.class);
        // Only the first URI is used; an empty list throws IndexOutOfBoundsException, and each
        // element must be a Uri.
        intent.putExtra(ClippingActivity.TARGET_IMAGE_PATH_KEY, ((Uri)this.uris.get(0)).getPath());
        this.owner.owner.activity.startActivityForResult(intent, this.owner.owner.activity.renameRequestCode);
    }
}
